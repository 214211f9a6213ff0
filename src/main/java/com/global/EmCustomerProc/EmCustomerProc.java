/*
 * A Swing window sorts overdue customer accounts from a CSV export into five step tables by days
 * due, and lets the operator act on one step at a time. main builds the window, then
 * getDatabaseSetting fills the VIP exclusion list and the day ranges that the CSV loader reads, so
 * a file should be chosen only after that call has finished. The loader groups consecutive rows by
 * account id and places one row per account into the first step whose half-open day range holds
 * its days due. Each step has a checkbox that enables its button, and only one checkbox stays
 * selected. A confirmed button press lists that table's rows in the log area through
 * stepTransaction and wlog, and step 1 also sends one mail through sendGmailToCustomer.
 */
package com.global.EmCustomerProc;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultCaret;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

//*******************************************************************************
public class EmCustomerProc extends JFrame implements ActionListener {

	/**
	 * Browser session that waitForLocator and selectOption query; it must be set before either of
	 * them is called.
	 */
	public WebDriver driver;
	/**
	 * Timeout in seconds handed to WebDriverWait in waitForLocator.
	 */
	public int waitTime = 30;
	public String LoginUsername = "admin";
	public String LoginPassword = "admin";
	public String ipAddress = "192.168.1.1";

	public static int intervalMin = 2;
	public static int intervalMax = 2;
	public static int intervalToBeClosed = 3;

	public DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Preferred width and height in pixels of each of the five table scroll panes.
	 */
	public static int tableWidth = 800;
	public static int tableHeight = 285;

	/**
	 * Window whose content pane is reused as rootPanel and moved into this frame; it is never made
	 * visible itself and serves as the parent of the file chooser.
	 */
	private JFrame frame;
	private JPanel rootPanel;

	// Tables
	private JTable table1 = null;
	private JTable table2 = null;
	private JTable table3 = null;
	private JTable table4 = null;
	private JTable tableFinal = null;

	private DefaultTableModel model1 = null;
	private DefaultTableModel model2 = null;
	private DefaultTableModel model3 = null;
	private DefaultTableModel model4 = null;
	private DefaultTableModel modelFinal = null;

	private JScrollPane scroller1 = null;
	private JScrollPane scroller2 = null;
	private JScrollPane scroller3 = null;
	private JScrollPane scroller4 = null;
	private JScrollPane scrollerFinal = null;

	// Number of rows inside table
	private int iTableRowCount1 = 0;
	private int iTableRowCount2 = 0;
	private int iTableRowCount3 = 0;
	private int iTableRowCount4 = 0;
	private int iTableRowCountFinal = 0;

	// Check box to enable table actions
	private JCheckBox check1 = null;
	private JCheckBox check2 = null;
	private JCheckBox check3 = null;
	private JCheckBox check4 = null;
	private JCheckBox checkFinal = null;

	// Label
	private Label lblCount1 = null;
	private Label lblCount2 = null;
	private Label lblCount3 = null;
	private Label lblCount4 = null;
	private Label lblCountFinal = null;

	// Text Field for table row count
	private TextField tfCount1 = null;
	private TextField tfCount2 = null;
	private TextField tfCount3 = null;
	private TextField tfCount4 = null;
	private TextField tfCountFinal = null;

	private int countSuccess = 0;
	private int countAll = 0;
	private int tableSelectedRow = 0;

	private JLabel lbReachable;
	private Button btnSelectCSVFile;

	// Buttons
	private Button btnActionTable1 = null;
	private Button btnActionTable2 = null;
	private Button btnActionTable3 = null;
	private Button btnActionTable4 = null;
	private Button btnActionTableFinal = null;

	private Button btnExit;

	/**
	 * Once the log area holds more than this many lines, the next wlog call replaces its whole
	 * text instead of appending to it.
	 */
	private int outputLineMAXCount = 5000;
	private JTextArea logOutput = null;
	private JScrollPane scrollerOutput = null;

	/**
	 * Scratch fields that stepTransaction overwrites for each row, so after a run they hold the
	 * last row's values.
	 */
	private String colNo = "";
	private String colAddOn = "";

	private String colAccountId = "";
	private String colAccountName = "";
	private String colADSLPassword = "";
	private String colWifiSSID = "";
	private String colWifiKey = "";

	private String colProfile = "";
	private String colVoipName = "";
	private String colVoipPassword = "";
	private String colBillingServer = "";

	/**
	 * Ten columns. The row arrays built in the CSV loader must keep this order, and
	 * stepTransaction reads columns 0 to 2 by index.
	 */
	private String[] columnNames = { "No", "Account Id", "Account Name", "Email Address", "Unpaid Invoices",
			"Invoice Id", "Invoice Issue", "Invoice Due", "Invoice Total", "Days Due" };
	/**
	 * Filled by getDatabaseSetting and null until then; the loader compares entry 0 of each row
	 * with the account id and leaves matching accounts out of every table.
	 */
	private ArrayList<ArrayList<String>> arrOverdueVIPList = null;
	/**
	 * Five step rows from getDatabaseSetting, in the order 1, 2, 3, 4, Final: entry 2 is the lower
	 * bound in days, entry 3 the upper bound and entry 5 the email text.
	 */
	private ArrayList<ArrayList<String>> arrOverdueSteps = null;

	/**
	 * Each step covers days due in [min, max): with min 7 and max 14, days 7 to 13 fall in the
	 * step and 14 does not. The loader tries the steps in order, so where two ranges overlap the
	 * earlier step takes the account.
	 */
	private int step1MinOverdueInclusive;
	private int step2MinOverdueInclusive;
	private int step3MinOverdueInclusive;
	private int step4MinOverdueInclusive;
	private int stepFinalMinOverdueInclusive;
	private int step1MaxOverdueExclusive;
	private int step2MaxOverdueExclusive;
	private int step3MaxOverdueExclusive;
	private int step4MaxOverdueExclusive;
	private int stepFinalMaxOverdueExclusive;
	private String step1EmailContent;
	private String step2EmailContent;
	private String step3EmailContent;
	private String step4EmailContent;
	private String stepFinalEmailContent;

	//***************************************************************************
	public EmCustomerProc() {

		// Builds the whole layout, wires the listeners and shows the window; the step tables start
		// empty and fill only when a CSV file is loaded.
		frame = new JFrame("Emersion Customer Checkup");
		frame.getContentPane().setLayout(new FlowLayout());

		// The content pane of frame becomes the root panel and is added to this frame, so the
		// window the user sees is this object; the vertical BoxLayout stacks the table area above
		// the button row.
		rootPanel = (JPanel) frame.getContentPane();
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.PAGE_AXIS));
		add(rootPanel);

		JPanel panelForAllTables = new JPanel();
		panelForAllTables.setLayout(new BoxLayout(panelForAllTables, BoxLayout.X_AXIS));
		rootPanel.add(panelForAllTables);

		// Panel on left side for tables
		JPanel panelOnLeftSide = new JPanel();
		panelOnLeftSide.setLayout(new BoxLayout(panelOnLeftSide, BoxLayout.Y_AXIS));
		// The left column receives tables 1, 3 and Final; the right column receives tables 2 and 4
		// and then the log area.
		panelForAllTables.add(panelOnLeftSide);

		// Panel on right side for tables and log output
		JPanel panelOnRightSide = new JPanel();
		panelOnRightSide.setLayout(new BoxLayout(panelOnRightSide, BoxLayout.Y_AXIS));
		panelForAllTables.add(panelOnRightSide);

		// Panel for table1
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		panelOnLeftSide.add(panel1);

		// Textfield for table1
		JPanel panelInfo1 = new JPanel(new FlowLayout());
		// Checkbox that arms this step's action button; its listener further down keeps the five
		// checkboxes mutually exclusive.
		check1 = new JCheckBox("");
		panelInfo1.add(check1);

		lblCount1 = new Label("Step 1: Customers to be notified");
		panelInfo1.add(lblCount1);

		// Read-only counter showing how many rows the loader has placed in this table.
		tfCount1 = new TextField("0", 4);
		tfCount1.setEditable(false);
		panelInfo1.add(tfCount1);

		// Table for table1
		model1 = new DefaultTableModel();
		// All five models share columnNames, so the ten-element rows the loader inserts line up
		// with the same headers in every table.
		model1.setColumnIdentifiers(columnNames);
		table1 = new JTable(model1);
		table1.setRowHeight(25);

		// The viewport size comes from the table while it is still empty; the scroll pane's
		// preferred size set just below decides the area actually shown.
		table1.setPreferredScrollableViewportSize(table1.getPreferredSize());
		table1.setFillsViewportHeight(true);
		table1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		scroller1 = new JScrollPane(table1);
		scroller1.setPreferredSize(new Dimension(tableWidth, tableHeight));
		scroller1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		panel1.add(panelInfo1);
		panel1.add(scroller1);

		// Panel for table2
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		panelOnRightSide.add(panel2);

		// Textfield for table2
		JPanel panelInfo2 = new JPanel(new FlowLayout());
		check2 = new JCheckBox("");
		panelInfo2.add(check2);

		lblCount2 = new Label("Step 2: Customers to be notified");
		panelInfo2.add(lblCount2);

		tfCount2 = new TextField("0", 4);
		tfCount2.setEditable(false);
		panelInfo2.add(tfCount2);

		// Table for table2
		model2 = new DefaultTableModel();
		model2.setColumnIdentifiers(columnNames);
		table2 = new JTable(model2);
		table2.setRowHeight(25);

		table2.setPreferredScrollableViewportSize(table2.getPreferredSize());
		table2.setFillsViewportHeight(true);
		table2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		scroller2 = new JScrollPane(table2);
		scroller2.setPreferredSize(new Dimension(tableWidth, tableHeight));
		scroller2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		panel2.add(panelInfo2);
		panel2.add(scroller2);

		// Panel for table3
		JPanel panel3 = new JPanel();
		panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
		panelOnLeftSide.add(panel3);

		// Textfield for table3
		JPanel panelInfo3 = new JPanel(new FlowLayout());
		check3 = new JCheckBox("");
		panelInfo3.add(check3);

		lblCount3 = new Label("Step 3: Customers to be notified");
		panelInfo3.add(lblCount3);

		tfCount3 = new TextField("0", 4);
		tfCount3.setEditable(false);
		panelInfo3.add(tfCount3);

		// Table for table3
		model3 = new DefaultTableModel();
		model3.setColumnIdentifiers(columnNames);
		table3 = new JTable(model3);
		table3.setRowHeight(25);

		table3.setPreferredScrollableViewportSize(table3.getPreferredSize());
		table3.setFillsViewportHeight(true);
		table3.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		scroller3 = new JScrollPane(table3);
		scroller3.setPreferredSize(new Dimension(tableWidth, tableHeight));
		scroller3.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		panel3.add(panelInfo3);
		panel3.add(scroller3);

		// Panel for table4
		JPanel panel4 = new JPanel();
		panel4.setLayout(new BoxLayout(panel4, BoxLayout.Y_AXIS));
		panelOnRightSide.add(panel4);

		// Textfield for table4
		JPanel panelInfo4 = new JPanel(new FlowLayout());
		check4 = new JCheckBox("");
		panelInfo4.add(check4);

		lblCount4 = new Label("Step 4: Customers to be notified");
		panelInfo4.add(lblCount4);

		tfCount4 = new TextField("0", 4);
		tfCount4.setEditable(false);
		panelInfo4.add(tfCount4);

		// Table for table4
		model4 = new DefaultTableModel();
		model4.setColumnIdentifiers(columnNames);
		table4 = new JTable(model4);
		table4.setRowHeight(25);

		table4.setPreferredScrollableViewportSize(table4.getPreferredSize());
		table4.setFillsViewportHeight(true);
		table4.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		scroller4 = new JScrollPane(table4);
		scroller4.setPreferredSize(new Dimension(tableWidth, tableHeight));
		scroller4.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		panel4.add(panelInfo4);
		panel4.add(scroller4);

		// Panel for tableFinal
		JPanel panelFinal = new JPanel();
		panelFinal.setLayout(new BoxLayout(panelFinal, BoxLayout.Y_AXIS));
		panelOnLeftSide.add(panelFinal);

		// Textfield for tableFinal
		JPanel panelInfoFinal = new JPanel(new FlowLayout());
		checkFinal = new JCheckBox("");
		panelInfoFinal.add(checkFinal);

		lblCountFinal = new Label("Step 5: Customers to be disconnected");
		panelInfoFinal.add(lblCountFinal);

		tfCountFinal = new TextField("0", 4);
		tfCountFinal.setEditable(false);
		panelInfoFinal.add(tfCountFinal);

		// Table for tableFinal
		modelFinal = new DefaultTableModel();
		modelFinal.setColumnIdentifiers(columnNames);
		tableFinal = new JTable(modelFinal);
		tableFinal.setRowHeight(25);

		tableFinal.setPreferredScrollableViewportSize(tableFinal.getPreferredSize());
		tableFinal.setFillsViewportHeight(true);
		tableFinal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		scrollerFinal = new JScrollPane(tableFinal);
		scrollerFinal.setPreferredSize(new Dimension(tableWidth, tableHeight));
		scrollerFinal.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		panelFinal.add(panelInfoFinal);
		panelFinal.add(scrollerFinal);

		// Text area for output
		logOutput = new JTextArea(19, 70);
		logOutput.setEditable(false);
		scrollerOutput = new JScrollPane(logOutput);
		scrollerOutput.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollerOutput.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// ALWAYS_UPDATE moves the caret to the end on every document change, so the view follows
		// newly appended log lines.
		DefaultCaret caret = (DefaultCaret) logOutput.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		panelOnRightSide.add(scrollerOutput);

		// Panel for buttons
		JPanel panelButton = new JPanel();
		panelButton.setLayout(new FlowLayout());
		rootPanel.add(panelButton);

		// Button to select the CSV file
		btnSelectCSVFile = new Button("Select CSV File");
		btnSelectCSVFile.setFont(new Font("Sans Serif", Font.BOLD, 20));
		panelButton.add(btnSelectCSVFile);
		panelButton.add(Box.createRigidArea(new Dimension(30, 0)));

		// Action button for table1
		btnActionTable1 = new Button("Step 1: Notify 1st");
		// Each action button starts disabled and is enabled only through its own step's checkbox.
		btnActionTable1.setEnabled(false);
		btnActionTable1.setFont(new Font("Sans Serif", Font.BOLD, 20));
		panelButton.add(btnActionTable1);
		panelButton.add(Box.createRigidArea(new Dimension(30, 0)));

		// Action button for table2
		btnActionTable2 = new Button("Step 2: Notify 2st");
		btnActionTable2.setEnabled(false);
		btnActionTable2.setFont(new Font("Sans Serif", Font.BOLD, 20));
		panelButton.add(btnActionTable2);
		panelButton.add(Box.createRigidArea(new Dimension(30, 0)));

		// Action button for table3
		btnActionTable3 = new Button("Step 3: Notify 3st");
		btnActionTable3.setEnabled(false);
		btnActionTable3.setFont(new Font("Sans Serif", Font.BOLD, 20));
		panelButton.add(btnActionTable3);
		panelButton.add(Box.createRigidArea(new Dimension(30, 0)));

		// Action button for table4
		btnActionTable4 = new Button("Step 4: Notify 4st");
		btnActionTable4.setEnabled(false);
		btnActionTable4.setFont(new Font("Sans Serif", Font.BOLD, 20));
		panelButton.add(btnActionTable4);
		panelButton.add(Box.createRigidArea(new Dimension(30, 0)));

		// Action button for tableFinal
		btnActionTableFinal = new Button("Step Final: Disconnection");
		btnActionTableFinal.setEnabled(false);
		btnActionTableFinal.setFont(new Font("Sans Serif", Font.BOLD, 20));
		panelButton.add(btnActionTableFinal);
		panelButton.add(Box.createRigidArea(new Dimension(30, 0)));

		// Exit button
		btnExit = new Button("Exit Execution");
		btnExit.setFont(new Font("Sans Serif", Font.BOLD, 20));
		panelButton.add(btnExit);

		// Assign event listener for each component
		check1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Selecting clears every checkbox and button through disableAllCheckbox, then
				// re-selects this one and enables its button, so at most one step is armed.
				// Unselecting disables only this step's button.
				AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
				boolean selected = abstractButton.getModel().isSelected();
				if (selected) {
					disableAllCheckbox();
					check1.setSelected(true);
					btnActionTable1.setEnabled(true);
				} else {
					btnActionTable1.setEnabled(false);
				}
			}
		});

		check2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
				boolean selected = abstractButton.getModel().isSelected();
				if (selected) {
					disableAllCheckbox();
					check2.setSelected(true);
					btnActionTable2.setEnabled(true);
				} else {
					btnActionTable2.setEnabled(false);
				}
			}
		});

		check3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
				boolean selected = abstractButton.getModel().isSelected();
				if (selected) {
					disableAllCheckbox();
					check3.setSelected(true);
					btnActionTable3.setEnabled(true);
				} else {
					btnActionTable3.setEnabled(false);
				}
			}
		});

		check4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
				boolean selected = abstractButton.getModel().isSelected();
				if (selected) {
					disableAllCheckbox();
					check4.setSelected(true);
					btnActionTable4.setEnabled(true);
				} else {
					btnActionTable4.setEnabled(false);
				}
			}
		});

		checkFinal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
				boolean selected = abstractButton.getModel().isSelected();
				if (selected) {
					disableAllCheckbox();
					checkFinal.setSelected(true);
					btnActionTableFinal.setEnabled(true);
				} else {
					btnActionTableFinal.setEnabled(false);
				}
			}
		});

		// The exit button is the only component that uses this frame's own actionPerformed, which
		// ends the JVM with status 0.
		btnExit.addActionListener(this);

		btnSelectCSVFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("EXCEL CSV Files", "csv");
				chooser.setFileFilter(filter);
				// The dialog is modal and parented to frame; only an approved choice loads, and
				// cancelling leaves the tables unchanged.
				int returnVal = chooser.showOpenDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					wlog("Open this file: " + chooser.getSelectedFile().getPath());

					String csvFile = chooser.getSelectedFile().getPath();
					BufferedReader br = null;
					String line = "";
					String csvSplitBy = ",";

					// The value "initial" means no account is pending yet; both the loop condition
					// and the first-row branch test for it.
					String strAccountId = "initial";
					String strAccountName = "";
					String strUnpaidInvoices = "";
					String strInvoiceId = "";
					String strInvoiceIssue = "";
					String strInvoiceDue = "";
					String strInvoiceTotal = "";
					String strDaysDue = "";
					String strEmailAddress = "";
					String strNextAccountId = "";

					ArrayList<String> row = null;

					try {
						// This button is never re-enabled and the row counters are never reset, so
						// a file can be loaded only once per run.
						btnSelectCSVFile.setEnabled(false);
						// FileReader decodes the file with the platform default charset.
						br = new BufferedReader(new FileReader(csvFile));
						// skip the header line
						line = br.readLine();
						// Invoice count for the pending account; every new group starts again at
						// 1.
						int iUnpaidInvoices = 1;

						// Rows must arrive grouped by account id. Consecutive rows with the same
						// id add to that account's unpaid invoice count, and an account's row is
						// only placed into a table once a different id is read, using the fields
						// of the group's first row. For example, ids A, A, B put A in a table with
						// 2 unpaid invoices when B is read. After the last line, one more pass
						// with an empty id places the pending last account.
						while ((line = br.readLine()) != null || !strAccountId.equals("initial")) {

							// use comma as separator
							String[] columns = (line == null ? "" : line).split(csvSplitBy);

							// On the extra pass after end of file, "".split(",") yields a single
							// empty string, so the id read here is empty and differs from the
							// pending id. split also drops trailing empty fields, so a row whose
							// last columns are blank gives fewer than 19 entries, and reading
							// columns[18] throws.
							strNextAccountId = columns[0];

							// Same id as the pending account: only the count grows, and the stored
							// fields stay those of the group's first row.
							if (strNextAccountId.equals(strAccountId)) {
								iUnpaidInvoices++;
								continue;
							}

							// First data row: it becomes the pending account and nothing is placed
							// yet.
							if (strAccountId.equals("initial")) {
								strAccountId = columns[0];
								strAccountName = columns[1];
								strEmailAddress = columns[5];
								strInvoiceId = columns[8];
								strInvoiceIssue = columns[9];
								strInvoiceDue = columns[10];
								strInvoiceTotal = columns[11];
								strDaysDue = columns[18];
								continue;
							}

							boolean bIsOverdueVIP = false;
							// Linear scan of the whole VIP list. If getDatabaseSetting has not run
							// yet, the list is null, this line throws, and the catch below ends
							// the load.
							for (int i = 0; i < arrOverdueVIPList.size(); i++) {
								row = arrOverdueVIPList.get(i);
								if (row.get(0).equals(strAccountId)) {
									bIsOverdueVIP = true;
								}
							}

							// Accounts with negative days due go into no table. A value that is
							// not an integer makes parseInt throw, which also ends the load
							// through the catch below.
							if (Integer.parseInt(strDaysDue) >= 0) {

								// VIP accounts are excluded from every step, and the first step
								// whose range holds the days due takes the row. An account outside
								// all five ranges appears nowhere.
								if ((!bIsOverdueVIP)
										&& (Integer.parseInt(strDaysDue) >= step1MinOverdueInclusive)
										&& (Integer.parseInt(strDaysDue) < step1MaxOverdueExclusive)) {
									
									// The post-increment is evaluated before the array is built.
									// With the counter at 0, the row goes in at index 0, its No
									// cell is 1, and the counter, which is also the figure shown
									// in the count field, becomes 1.
									model1.insertRow(iTableRowCount1++, new Object[] {
											iTableRowCount1, strAccountId, strAccountName,
											strEmailAddress, iUnpaidInvoices + "",
											strInvoiceId, strInvoiceIssue, strInvoiceDue, strInvoiceTotal, strDaysDue });
									tfCount1.setText(iTableRowCount1 + "");
								} else if ((!bIsOverdueVIP)
										&& (Integer.parseInt(strDaysDue) >= step2MinOverdueInclusive)
										&& (Integer.parseInt(strDaysDue) < step2MaxOverdueExclusive)) {
									
									model2.insertRow(iTableRowCount2++, new Object[] {
											iTableRowCount2, strAccountId, strAccountName,
											strEmailAddress, iUnpaidInvoices + "",
											strInvoiceId, strInvoiceIssue, strInvoiceDue, strInvoiceTotal, strDaysDue });
									tfCount2.setText(iTableRowCount2 + "");
								} else if ((!bIsOverdueVIP)
										&& (Integer.parseInt(strDaysDue) >= step3MinOverdueInclusive)
										&& (Integer.parseInt(strDaysDue) < step3MaxOverdueExclusive)) {
									
									model3.insertRow(iTableRowCount3++, new Object[] {
											iTableRowCount3, strAccountId, strAccountName,
											strEmailAddress, iUnpaidInvoices + "",
											strInvoiceId, strInvoiceIssue, strInvoiceDue, strInvoiceTotal, strDaysDue });
									tfCount3.setText(iTableRowCount3 + "");
								} else if ((!bIsOverdueVIP)
										&& (Integer.parseInt(strDaysDue) >= step4MinOverdueInclusive)
										&& (Integer.parseInt(strDaysDue) < step4MaxOverdueExclusive)) {
									
									model4.insertRow(iTableRowCount4++, new Object[] {
											iTableRowCount4, strAccountId, strAccountName,
											strEmailAddress, iUnpaidInvoices + "",
											strInvoiceId, strInvoiceIssue, strInvoiceDue, strInvoiceTotal, strDaysDue });
									tfCount4.setText(iTableRowCount4 + "");
								} else if ((!bIsOverdueVIP)
										&& (Integer.parseInt(strDaysDue) >= stepFinalMinOverdueInclusive)
										&& (Integer.parseInt(strDaysDue) < stepFinalMaxOverdueExclusive)) {
									
									modelFinal.insertRow(iTableRowCountFinal++, new Object[] {
											iTableRowCountFinal, strAccountId, strAccountName,
											strEmailAddress, iUnpaidInvoices + "",
											strInvoiceId, strInvoiceIssue, strInvoiceDue, strInvoiceTotal, strDaysDue });
									tfCountFinal.setText(iTableRowCountFinal + "");
								}
							}

							// the last account is placed
							if (line == null) {
								break;
							}

							// The row that ended the previous group becomes the new pending
							// account, taking columns 0, 1, 5, 8, 9, 10, 11 and 18.
							strAccountId = columns[0];
							strAccountName = columns[1];
							strEmailAddress = columns[5];
							strInvoiceId = columns[8];
							strInvoiceIssue = columns[9];
							strInvoiceDue = columns[10];
							strInvoiceTotal = columns[11];
							strDaysDue = columns[18];

							// Restart the invoice count for the new group.
							iUnpaidInvoices = 1;
						}

					} catch (Exception ee) {
						// Any exception, whether from a short row, a bad number or a null VIP
						// list, stops the load here. Rows already inserted stay in the tables, and
						// the error goes only to standard error.
						ee.printStackTrace();
					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException eeee) {
								eeee.printStackTrace();
							}
						}
					}

				}
			}
		});

		// Action for button 1
		btnActionTable1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null parent centres the dialog on screen; only a Yes answer runs the step.
				int dialogResult = JOptionPane.showConfirmDialog(null, "Step 1: Notify 1st", "Step 1: Notify 1st",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (dialogResult == JOptionPane.YES_OPTION) {
					// The listing is logged first. After that one mail goes to a fixed name and
					// address, and a mail failure leaves this listener as a RuntimeException.
					wlog(stepTransaction(model1));
					sendGmailToCustomer("James Bond", "customer@mail.example");
				}
			}
		});

		// Action for button 2
		btnActionTable2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dialogResult = JOptionPane.showConfirmDialog(null, "Step 2: Notify 2st", "Step 2: Notify 2st",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (dialogResult == JOptionPane.YES_OPTION) {
					// Steps 2, 3, 4 and Final only log their rows; no mail is sent for them.
					wlog(stepTransaction(model2));
				}
			}
		});

		// Action for button 3
		btnActionTable3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dialogResult = JOptionPane.showConfirmDialog(null, "Step 3: Notify 3st", "Step 3: Notify 3st",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (dialogResult == JOptionPane.YES_OPTION) {
					wlog(stepTransaction(model3));
				}
			}
		});

		// Action for button 4
		btnActionTable4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dialogResult = JOptionPane.showConfirmDialog(null, "Step 4: Notify 4st", "Step 4: Notify 4st",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (dialogResult == JOptionPane.YES_OPTION) {
					wlog(stepTransaction(model4));
				}
			}
		});

		// Action for button Final
		btnActionTableFinal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dialogResult = JOptionPane.showConfirmDialog(null, "Step Final: Disconnection",
						"Step Final: Disconnection",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (dialogResult == JOptionPane.YES_OPTION) {
					wlog(stepTransaction(modelFinal));
				}
			}
		});

		setTitle("Emersion Customer Checkup");
		setBackground(Color.GRAY);
		GraphicsConfiguration gc = getGraphicsConfiguration();
		Rectangle bounds = gc.getBounds();
		// x is the screen width minus 1610 and y is 0, so on a screen 1920 pixels wide the
		// window's left edge sits at x 310.
		setLocation((bounds.width - 1600 - 10), 0);
		// pack sizes the window from the components' preferred sizes before it is shown.
		pack();
		setVisible(true);
	}

	//***************************************************************************
	@Override
	public void actionPerformed(ActionEvent evt) {

		// exit the application
		System.exit(0);
	}

	//***************************************************************************
	public WebElement waitForLocator(final By by) {
		// Polls until the element is displayed or waitTime seconds pass. WebDriverWait ignores
		// NoSuchElementException while polling and throws TimeoutException when the time runs out,
		// so until returns only after apply has returned true.
		boolean appears = (new WebDriverWait(driver, waitTime)).until(new ExpectedCondition<Boolean>() {
			public Boolean apply(WebDriver d) {
				return d.findElement(by).isDisplayed();// returns Boolean
			}
		});
		WebElement element = null;
		if (appears) {
			// The element is looked up a second time in order to return it.
			element = driver.findElement(by);
		}
		return element;
	}

	//***************************************************************************
	public void selectOption(String id, String text) {
		// Waits for the element with this id, then picks the option whose visible text matches;
		// Select requires the element to be a select tag.
		Select select = new Select(waitForLocator(By.id(id)));
		select.selectByVisibleText(text);
	}

	//***************************************************************************
	public void sleep(int sec) {
		try {
			// Converts seconds to milliseconds; an interrupt ends the wait early and is only
			// printed.
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	//***************************************************************************
	private int randomWithRange(int min, int max) {
		// Returns a random integer between min and max, both inclusive
		int range = (max - min) + 1;
		// Math.random() lies in [0, 1), so the floored product runs from 0 to range - 1. With min
		// 2 and max 5, range is 4 and the results run from 2 to 5.
		return (int) (Math.random() * range) + min;
	}

	//***************************************************************************
	private String stepTransaction(DefaultTableModel model) {

		// Builds one line per row of the given model and returns the lines joined together. An
		// empty model returns an empty string, which wlog still logs as a blank line.
		String retState = "";

		try {			
			// This loop variable shadows the tableSelectedRow field, which stays untouched.
			for (int tableSelectedRow = 0; tableSelectedRow < model.getRowCount(); tableSelectedRow++) {

				// Columns 0 to 2 are No, Account Id and Account Name. A null cell is rendered as "null".
				colNo = model.getValueAt(tableSelectedRow, 0) + "";

				colAccountId = model.getValueAt(tableSelectedRow, 1) + "";
				colAccountName = model.getValueAt(tableSelectedRow, 2) + "";

				retState += ("No: " + colNo + " Account Id: " + colAccountId + " Account Name: " + colAccountName + "\n");
			}

		} catch (Exception e) {

			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			// On an exception the lines built so far are discarded, and the message with its stack
			// trace is returned in their place.
			retState = "Function oneTransaction() error: " + exceptionAsString;
		}		
		
		return retState;
	}

	//***************************************************************************
	private void wlog(String log, String tag) {

		// Appends the text with CRLF to test.txt in the working directory, creating the file on
		// first use, then mirrors the text into the log area; the tag parameter affects neither
		// output.
		try {

			File file = new File("test.txt");
			file.createNewFile();
			FileWriter fw = new FileWriter(file, true);
			fw.write(log + "\r\n");
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Writes the log area's line count into tfCount1, the same field that shows the step 1 row
		// count.
		tfCount1.setText(logOutput.getLineCount() + "");

		if (logOutput.getLineCount() > outputLineMAXCount) {
			logOutput.setText(log);
		} else {
			logOutput.append(log + "\n");
			JScrollBar vertical = scrollerOutput.getVerticalScrollBar();
			vertical.setValue(vertical.getMaximum());
		}
	}

	//***************************************************************************
	private void wlog(String log) {

		// Past outputLineMAXCount lines the area is reset to just this message, with no trailing
		// newline: once it holds 5001 lines, the next call leaves a single line. Otherwise the
		// text is appended and the scroll bar moved to its maximum so the newest line is visible.
		if (logOutput.getLineCount() > outputLineMAXCount) {
			logOutput.setText(log);
		} else {
			logOutput.append(log + "\n");
			JScrollBar vertical = scrollerOutput.getVerticalScrollBar();
			vertical.setValue(vertical.getMaximum());
		}
	}

	//***************************************************************************
	private void disableAllCheckbox() {
		// Clears all five checkboxes and disables all five buttons. setSelected fires no action
		// event, so the checkbox listeners are not re-entered.
		check1.setSelected(false);
		btnActionTable1.setEnabled(false);
		
		check2.setSelected(false);
		btnActionTable2.setEnabled(false);

		check3.setSelected(false);
		btnActionTable3.setEnabled(false);
		
		check4.setSelected(false);
		btnActionTable4.setEnabled(false);
		
		checkFinal.setSelected(false);
		btnActionTableFinal.setEnabled(false);
	}

	//***************************************************************************
	private void getDatabaseSetting() {
		
		// Loads the VIP list and the step settings through Database. main calls this once after
		// the window is built, and the CSV loader depends on every field set here.
		arrOverdueVIPList = Database.readOverdueVIPListFromDatabase();
		arrOverdueSteps = Database.readOverdueStepsFromDatabase();
		ArrayList<String> row = null;

		// Needs at least five step rows, each with at least six entries and with integers at
		// entries 2 and 3; otherwise get or parseInt throws out of this method.
		row = arrOverdueSteps.get(0);
		step1MinOverdueInclusive = Integer.parseInt(row.get(2));
		step1MaxOverdueExclusive = Integer.parseInt(row.get(3));
		step1EmailContent = row.get(5);
		
		row = arrOverdueSteps.get(1);
		step2MinOverdueInclusive = Integer.parseInt(row.get(2));
		step2MaxOverdueExclusive = Integer.parseInt(row.get(3));
		step2EmailContent = row.get(5);
		
		row = arrOverdueSteps.get(2);
		step3MinOverdueInclusive = Integer.parseInt(row.get(2));
		step3MaxOverdueExclusive = Integer.parseInt(row.get(3));
		step3EmailContent = row.get(5);
		
		row = arrOverdueSteps.get(3);
		step4MinOverdueInclusive = Integer.parseInt(row.get(2));
		step4MaxOverdueExclusive = Integer.parseInt(row.get(3));
		step4EmailContent = row.get(5);
		
		row = arrOverdueSteps.get(4);
		stepFinalMinOverdueInclusive = Integer.parseInt(row.get(2));
		stepFinalMaxOverdueExclusive = Integer.parseInt(row.get(3));
		stepFinalEmailContent = row.get(5);
	}
	
	//***************************************************************************
	public void sendGmailToCustomer(String customerName, String customerEmail) {

		// Credentials are read from the mail.user and mail.password system properties on every
		// call.
		final String username = System.getProperty("mail.user");
		final String password = System.getProperty("mail.password");

		Properties props = new Properties();
		// Authenticated SMTP upgraded with STARTTLS, by default smtp.gmail.com on port 587. The
		// Authenticator below supplies the credentials, settings mail.user and mail.password, when the session connects.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));

		Session session = Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		try {

			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress("noreply@sender.example"));
			// InternetAddress.parse accepts a comma-separated list, so one string can name several
			// recipients.
			message.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(customerEmail));
			message.setSubject("Testing Subject");
			message.setText("Dear " + customerName + "," + "\n\n No spam to my email, please!");

			// Transport.send connects, authenticates through the session's Authenticator, sends
			// the message and closes the connection.
			Transport.send(message);

			System.out.println("Done");

		} catch (MessagingException e) {
			// MessagingException is wrapped as an unchecked exception, so callers such as the step
			// 1 listener receive a RuntimeException.
			throw new RuntimeException(e);
		}
	}	
	
	//***************************************************************************
	public static void main(String[] args) {

		// The constructor shows the window before the settings load, so the user can already click
		// while getDatabaseSetting runs. If that call throws, main ends but the window stays open
		// on the AWT event thread with the VIP list still null.
		final EmCustomerProc obj = new EmCustomerProc();
		obj.getDatabaseSetting();	
		
	}
}

//******************main thread program finished**********************************
