/*
 * Drives the EmCustomerProc window as a user would, against a local GreenMail SMTP server that
 * holds the clerk's account. One window is started for the whole class and the sample CSV is
 * loaded through its file chooser, so every test shares that window's tables, check boxes and log.
 * Private fields are read by reflection, and buttons are pressed with invokeLater. Any modal
 * dialog that follows is found by polling the open JDialogs from the test thread and answered
 * there. An empty invokeAndWait after each answer lets the event thread finish the handler before
 * the asserts read the result.
 */
package com.global.EmCustomerProc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class EmCustomerProcTest {

	private static GreenMail greenMail;
	private static EmCustomerProc window;

	/** Starts the program and loads the sample CSV through "Select CSV File" and its file chooser. */
	@BeforeClass
	public static void startAndLoadSample() throws Exception {
		// The account created here matches the mail.user and mail.password properties set below,
		// and the host and port properties point at GreenMail's test SMTP port on this machine.
		greenMail = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withUser("clerk@mail.example", "secret"));
		greenMail.start();
		System.setProperty("mail.user", "clerk@mail.example");
		System.setProperty("mail.password", "secret");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
		EmCustomerProc.main(new String[0]);
		// If more than one EmCustomerProc frame exists, the last one listed is kept.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof EmCustomerProc) {
				window = (EmCustomerProc) frame;
			}
		}
		click("btnSelectCSVFile");
		JFileChooser chooser = dialogPart(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// The sample file is looked up in the working directory that the tests run from.
			chooser.setSelectedFile(new File("unpaid-invoices-sample.csv").getAbsoluteFile());
			chooser.approveSelection();
		});
		// The click handler stays inside the modal chooser until the approval, and this empty task
		// runs on the event thread only after that handler returns, so the CSV is loaded before
		// any test reads the tables.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterClass
	public static void stop() {
		window.dispose();
		greenMail.stop();
	}

	/**
	 * Only fields declared by EmCustomerProc itself are found, whatever their access, and a wrong
	 * name fails as a RuntimeException.
	 */
	private static Object field(String name) {
		try {
			Field field = EmCustomerProc.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(window);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses a window button on the event thread, as a mouse click does. */
	private static void click(String button) throws Exception {
		final Button target = (Button) field(button);
		// This uses invokeLater rather than invokeAndWait because the handler may open a modal
		// dialog. It would then not return until this same thread answered that dialog.
		SwingUtilities.invokeLater(() -> target.dispatchEvent(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, target.getLabel())));
	}

	/** Waits for the modal dialog that the program opens and returns its part of the given type. */
	private static <T> T dialogPart(Class<T> type) throws Exception {
		// The loop makes 100 tries with 100 ms pauses, so a dialog has about ten seconds to appear
		// before the AssertionError.
		for (int tries = 0; tries < 100; tries++) {
			for (Window dialog : Window.getWindows()) {
				// Only showing dialogs count, so a closed dialog that still exists is passed over.
				if (dialog instanceof JDialog && dialog.isShowing()) {
					T part = find(dialog, type);
					if (part != null) {
						return part;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/**
	 * The search is depth-first in component order and returns the first match, or null when the
	 * container holds none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			T part = component instanceof Container ? find((Container) component, type) : null;
			if (part != null) {
				return part;
			}
		}
		return null;
	}

	/** Each row as account id and unpaid invoices, then the counter beside the table. */
	private static String step(String model, String counter) throws Exception {
		DefaultTableModel table = (DefaultTableModel) field(model);
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) {
			// Column 1 and column 4 of each row are joined by x, so a row holding 1001 and 2 there
			// adds "1001x2 ".
			rows.append(table.getValueAt(row, 1)).append("x").append(table.getValueAt(row, 4)).append(" ");
		}
		return rows + "count " + ((TextField) field(counter)).getText();
	}

	@Test
	public void sampleCsvFillsEachStepWithoutVipOrNegativeAccountsAndWithTheLastOne() throws Exception {
		// Step 1 holds two rows and every other step one, and each counter must show the same
		// number as its table's row count.
		assertEquals("1001x2 1008x2 count 2", step("model1", "tfCount1"));
		assertEquals("1002x1 count 1", step("model2", "tfCount2"));
		assertEquals("1003x3 count 1", step("model3", "tfCount3"));
		assertEquals("1006x1 count 1", step("model4", "tfCount4"));
		assertEquals("1007x1 count 1", step("modelFinal", "tfCountFinal"));
	}

	@Test
	public void stepOneLogsItsAccountsOnYesOnlyAndSendsTheEmail() throws Exception {
		JCheckBox check1 = (JCheckBox) field("check1");
		// Clicking a box that is already ticked would untick it. The tests share one window and
		// run in no fixed order, so the box is clicked only when it is not ticked.
		if (!check1.isSelected()) {
			SwingUtilities.invokeAndWait(() -> check1.doClick());
		}
		JTextArea log = (JTextArea) field("logOutput");
		// The log may already hold text from other tests, so only what this test adds is compared.
		String before = log.getText();

		click("btnActionTable1");
		// Setting the pane's value closes the dialog that JOptionPane built, as pressing No would,
		// and the empty task then waits for the click handler to end.
		dialogPart(JOptionPane.class).setValue(JOptionPane.NO_OPTION);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(before, log.getText());
		assertEquals(0, greenMail.getReceivedMessages().length);

		click("btnActionTable1");
		dialogPart(JOptionPane.class).setValue(JOptionPane.YES_OPTION);
		SwingUtilities.invokeAndWait(() -> { });
		// Yes logs each step 1 row as number, id and name, then a blank line, and only one mail
		// reaches the server for both accounts.
		assertEquals(before + "No: 1 Account Id: 1001 Account Name: Coastal Bakery\n"
				+ "No: 2 Account Id: 1008 Account Name: Bay Florist\n\n", log.getText());
		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("customer@mail.example", messages[0].getAllRecipients()[0].toString());
		assertTrue(messages[0].getContent().toString().startsWith("Dear James Bond,"));
	}

	@Test
	public void tickingOneBoxUnticksTheOthersAndEnablesOnlyItsButton() throws Exception {
		final String[] boxes = { "check1", "check2", "check3", "check4", "checkFinal" };
		final String[] buttons = { "btnActionTable1", "btnActionTable2", "btnActionTable3", "btnActionTable4", "btnActionTableFinal" };
		for (final String ticked : Arrays.asList("check2", "check4")) {
			// doClick runs on the event thread, and invokeAndWait returns only after its listeners
			// have run, so the states read below are final.
			SwingUtilities.invokeAndWait(() -> ((JCheckBox) field(ticked)).doClick());
			// Boxes and buttons are paired by index, and each box must be ticked and its button
			// enabled exactly when it is the one just clicked.
			for (int i = 0; i < boxes.length; i++) {
				boolean chosen = boxes[i].equals(ticked);
				assertEquals(boxes[i], chosen, ((JCheckBox) field(boxes[i])).isSelected());
				assertEquals(buttons[i], chosen, ((Button) field(buttons[i])).isEnabled());
			}
		}
		// Clicking the ticked check4 again unticks it, leaving no box ticked and its button
		// disabled.
		SwingUtilities.invokeAndWait(() -> ((JCheckBox) field("check4")).doClick());
		assertFalse(((Button) field("btnActionTable4")).isEnabled());
	}
}
