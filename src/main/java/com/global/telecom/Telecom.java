/*
 * Drives a Firefox browser through Selenium to log into a call-records web portal, read its
 * per-day summary table and copy each listed call record into a database through the Database
 * class, while echoing progress into an AWT window. main builds the window, loads the MySQL JDBC
 * driver class and runs oneTransaction once. That method sets the driver field for one login
 * session, and waitForLocator depends on that field. Page loads and clicks are spaced by random
 * pauses from randomWithRange, and wlog keeps the on-screen log bounded and scrolled to its end.
 */
package com.global.telecom;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.DefaultCaret;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

@SuppressWarnings("serial")
public class Telecom extends Frame implements ActionListener 
{
    

	
	//for Selenium Driver
	public WebDriver driver;    
    /**
     * Seconds that waitForLocator lets WebDriverWait poll for an element before it gives up with a
     * timeout.
     */
    public int waitTime=30;
    
    /**
     * Typed into the portal's "email" and "password" fields during login in oneTransaction.
     */
    public String LoginUsername="operator@example.com";
    public String LoginPassword="PASSWORD_PLACEHOLDER";
    /**
     * The system property portal.url overrides the default base address, and oneTransaction
     * appends the per-day records path to it.
     */
    public String portalUrl=System.getProperty("portal.url", "http://international1a.globetelecom.com.au");
   
    
    /**
     * All of these are seconds passed to sleep(). intervalMin and intervalMax bound the random
     * pause after each page action.
     */
    public static int intervalMin=4, intervalMax=5,  intervalBetweenLoop=60, intervalBetweenPreDefined=60*60;
   // intervalBetweenLoop is in seconds
    
    
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    
    
    
    private Label lblCount;
    private TextField tfCount;
    private Button btnCount;
    /**
     * Once the text area holds more than this many lines, wlog clears it and restarts with the new
     * line, so the on-screen log stays bounded.
     */
    private int outputLineMAXCount=5000;
    private JTextArea logOutput=null;
    private JScrollPane scroller=null;
   
    /**
     * Builds a vertical root panel that holds a row with the read-only line counter, then the
     * scrolling log area and an Exit button, and shows the frame at the top-right of the screen.
     */
    public Telecom () 
    {
    	setLayout(new FlowLayout());
        
			JPanel rootPanel = new JPanel();
	        rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.PAGE_AXIS));
	        add(rootPanel);
        
        JPanel panel1= new JPanel(new FlowLayout());
        rootPanel.add(panel1);
        
        lblCount = new Label("Log infomation Lines");  
        panel1.add(lblCount);
        
        tfCount = new TextField("0", 10);  
        tfCount.setEditable(false);

        panel1.add(tfCount);
        
       
        JPanel panel2= new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
        
        rootPanel.add(panel2);
        logOutput = new JTextArea(30,70);
        logOutput.setEditable(false);
        
        scroller = new JScrollPane (logOutput);
        
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER); 
        
        
        // ALWAYS_UPDATE moves the caret to the end on every append, even when the text changes off
        // the event-dispatch thread; oneTransaction writes from the main thread, so the log still
        // follows new output.
        DefaultCaret caret=(DefaultCaret)logOutput.getCaret(); 
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        panel2.add(scroller);

        btnCount = new Button("Exit");
        btnCount.setFont(new Font("Sans Serif", Font.BOLD, 20));
        
        panel2.add(btnCount); 
                
        // The frame listens only to its own Exit button, so actionPerformed needs no source check.
        btnCount.addActionListener(this);

        setTitle("Scan Globe Telecom Records");
        setSize(800, 600);


        GraphicsConfiguration gc = this.getGraphicsConfiguration();

        Rectangle bounds = gc.getBounds();

        
        // Leaves a 10-pixel margin between the 800-pixel-wide frame and the right edge of the
        // screen; on a 1920-pixel-wide screen, x is 1110.
        setLocation (bounds.width-800-10, 0); 
        
        setVisible(true);
    }

    
	
	/**
	 * Ends the JVM at once, so a running oneTransaction stops where it is without logging out or
	 * closing the browser.
	 */
	public void actionPerformed(ActionEvent evt) {
        
            System.exit(0);
        
    }
		
	/**
	 * Polls for up to waitTime seconds until the located element is displayed. WebDriverWait
	 * ignores NotFoundException while polling, so an element that is not there yet just causes
	 * another try, and a timeout reaches the caller as a TimeoutException. The element is then
	 * looked up again and returned.
	 */
	public WebElement waitForLocator(final By by){
	  boolean found=(new WebDriverWait(driver,waitTime)).until(new ExpectedCondition<Boolean>(){
	    @Override
	    public Boolean apply(WebDriver d){            
	      return d.findElement(by).isDisplayed();
	    }
	  });

		WebElement element=null;
		
	    if(found){
	    	element=driver.findElement(by);
	    }	    
	    
	    return element;
	}

	/**
	 * Waits for the select element with the given id, then picks the option whose visible text
	 * equals text.
	 */
	public void selectOption(String id, String text)
	{
		Select select =new Select(waitForLocator(By.id(id)));
		select.selectByVisibleText(text);
	}

	public void sleep(int sec)
	{
		try {
			// The argument is in seconds. intervalBetweenPreDefined is 3600, which gives 3,600,000
			// ms and still fits in an int.
			Thread.sleep(sec*1000);
		} catch (InterruptedException e) {
			// An interrupt ends the pause early; the stack trace is printed and the caller carries
			// on.
			e.printStackTrace();
		}
	}
	
	/**
	 * range counts the allowed values, and flooring Math.random()*range gives 0 to range-1. With
	 * the defaults 4 and 5, range is 2, so the result is 4 or 5.
	 */
	private  int randomWithRange(int min, int max)
	{
	   int range = (max - min) + 1;     
	   return (int)(Math.random() * range) + min;
	}
	
	/**
	 * Runs one browser session: it logs in and reads the "Calls by Day Summary" table. For each
	 * day whose stored count does not match the portal's count, it opens the full record list and
	 * inserts the rows. On any exception it logs the error and clicks MHLogout, and the finally
	 * block closes the browser window.
	 */
	private void oneTransaction(int count, Date date)
	{
		
		try {					
			
			WebElement WebComponent;
			String listedTelecomCalldays=null;
			String listedAllRecords=null;
			
			    // The driver field must be set here before any waitForLocator call below.
			    driver = new FirefoxDriver();

				sleep(randomWithRange(intervalMin, intervalMax));

				driver.navigate().to(portalUrl);
				sleep(randomWithRange(intervalMin, intervalMax));				
				waitForLocator(By.name("email")).sendKeys(LoginUsername);
				waitForLocator(By.name("password")).sendKeys(LoginPassword);
				waitForLocator(By.name("command")).click();
				// Gives the page after login time to load before the summary link is looked up.
				sleep(randomWithRange(intervalMin, intervalMax));
				
				waitForLocator(By.linkText("Calls by Day Summary")).click();
				sleep(randomWithRange(intervalMin, intervalMax));	
				// The summary is the first table on the page; the loop below relies on its text
				// coming back as one row per line, with cells separated by spaces.
				WebComponent=driver.findElement(By.cssSelector("table"));
				listedTelecomCalldays=WebComponent.getText().trim();
				wlog("==================================================================================");
				wlog(listedTelecomCalldays);

				wlog("==================================================================================");
				
				String[] listedTelecomCalldaysArray=listedTelecomCalldays.split("\n");
				
				String callday, yearMonDate, yearOnly, monOnly, dateOnly;
				
				Date dateToBeProcessed=null;
				String processedState="";
				// Parses the first column as day, full month name and four-digit year. The other
				// formats rebuild that day as the database key and as the unpadded numbers the
				// records URL takes, so day 05 of month 3 becomes dd=5 and mm=3.
				DateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
				
				DateFormat formatterYearMonDate = new SimpleDateFormat("yyyy-MMM-dd");
				DateFormat formatterYear = new SimpleDateFormat("yyyy");
				DateFormat formatterMon = new SimpleDateFormat("M");
				DateFormat formatterDate = new SimpleDateFormat("d");

				yearMonDate="";
				yearOnly="";
				monOnly="";
				dateOnly="";     
				
				
						
				for(String singleCallday: listedTelecomCalldaysArray)
				{
					callday=singleCallday.trim();
					
					if(callday.isEmpty())
					{
						continue;
					}
					
					// Column 0 is the day and column 5 is the number of records the portal lists
					// for it.
					String[] calldayArray=callday.split(" ");	

					yearMonDate=calldayArray[0].trim();
					
					// skip the header and total rows
					if(yearMonDate.equalsIgnoreCase("Date") || yearMonDate.equalsIgnoreCase("Total"))
					{
						continue;
					}						
					
					// A first cell in any other format throws a ParseException here, which ends
					// the whole day loop through the catch block below.
					dateToBeProcessed=formatter.parse(yearMonDate);
					
					yearMonDate=formatterYearMonDate.format(dateToBeProcessed);
					yearOnly=formatterYear.format(dateToBeProcessed);
					monOnly=formatterMon.format(dateToBeProcessed);
					dateOnly=formatterDate.format(dateToBeProcessed);
					
					// Loads this day's records page, where the View link clicked below is looked
					// up.
					driver.navigate().to(portalUrl+"/admin_imports_records1.htm?ImportID=0&dd="
									+ dateOnly
									+"&mm="+monOnly
									+"&yy="+yearOnly
									+"&filename=");
					
					sleep(randomWithRange(intervalMin, intervalMax));

					// A state starting with "processed" must have the stored record count as its
					// second space-separated token; any other state makes the day be fetched in
					// full.
					processedState=Database.checkIfThisDateProcessed(yearMonDate);
					wlog(yearMonDate+": should be "+calldayArray[5].trim()+" / "+processedState);
					

					// day already stored completely: nothing to fetch
					if(processedState.startsWith("processed"))
					{
						int expectedRecords=Integer.parseInt(calldayArray[5].trim());

						String[] tmpArray=processedState.split(" ");
						int availableRecords=Integer.parseInt(tmpArray[1].trim());
						
						// If the portal lists 12 calls and the state is "processed 12", the day is
						// skipped; "processed 10" falls through to a refetch with a per-record
						// existence check.
						if(expectedRecords==availableRecords)
						{
							wlog("==================================================================================");
							continue;
						}
					}
					
					waitForLocator(By.linkText("View")).click();
					sleep(randomWithRange(intervalMin, intervalMax));
					
					waitForLocator(By.linkText("View All/Export")).click();
					sleep(randomWithRange(intervalMin, intervalMax));
					
					waitForLocator(By.linkText("All")).click();
					sleep(randomWithRange(intervalMin, intervalMax));
					
					// The full record list is the second table on the page.
					WebComponent=driver.findElement(By.cssSelector("table:nth-of-type(2)"));
					listedAllRecords=WebComponent.getText().trim();

					String[] listedAllRecordsArray=listedAllRecords.split("\n");					
					
					for(String listedOneRecord: listedAllRecordsArray)
					{
						String[] listedOneRecordArray=listedOneRecord.split(" ");

						
						String listedOneRecordYearMonDate=listedOneRecordArray[0].trim(); 
						
						if(listedOneRecordYearMonDate.equalsIgnoreCase("Call") || 
								listedOneRecordYearMonDate.equalsIgnoreCase("Total"))
						{
							continue;
						}
						
						String listedOneRecordTime=listedOneRecordArray[1].trim(); 
						// Column 0 is the date, 1 the time, 2 the duration as a whole number, and
						// 3 to 6 text fields; a non-numeric duration or a row with fewer than
						// seven cells throws and aborts the session through the catch block.
						int listedOneRecordDur=Integer.parseInt(listedOneRecordArray[2].trim());
						
						String listedOneRecordCallingCLI=listedOneRecordArray[3].trim();
						String listedOneRecordCarrier=listedOneRecordArray[4].trim();
						String listedOneRecordLocation=listedOneRecordArray[5].trim();
						String listedOneRecordCarrier2=listedOneRecordArray[6].trim();
						
						//Save 7 Variables to Database
						
						if(processedState.startsWith("processed"))
						{
							// Only days that already have stored rows pay for this per-record
							// lookup; a fresh day goes straight to insertion.
							if(Database.checkIfThisRecordAlreadyExisting(yearMonDate, listedOneRecordTime,
									listedOneRecordDur, listedOneRecordCallingCLI,
									listedOneRecordCarrier, listedOneRecordLocation,
									listedOneRecordCarrier2))
							{
								continue;
							}
						}
						
						// Passes the raw row text along with the seven fields, and the returned
						// string leads the log line.
						String dbReturnedString=Database.insertRecordIgnoreDuplication(yearMonDate, listedOneRecordTime, listedOneRecordDur,
								listedOneRecordCallingCLI, listedOneRecordCarrier, listedOneRecordLocation, listedOneRecordCarrier2,listedOneRecord);
						wlog(dbReturnedString+" "+
								yearMonDate+" "+ listedOneRecordTime+" "+ listedOneRecordDur+" "+
								listedOneRecordCallingCLI+" "+ listedOneRecordCarrier+" "+ listedOneRecordLocation+" "+ listedOneRecordCarrier2);
						
						
						
						
					}
										
					wlog("==================================================================================");
					
					sleep(randomWithRange(intervalMin, intervalMax));	

					
				}
				

				// Runs only when the day loop finishes without an exception.
				waitForLocator(By.linkText("Log Out")).click();
				sleep(randomWithRange(intervalMin, intervalMax));	
			
				
		}catch(Exception e){
			wlog("Function oneTransaction() error: ");
			e.printStackTrace();
			// If this control is not found within waitTime, the exception leaves the method after
			// the finally block closes the browser.
			waitForLocator(By.id("MHLogout")).click();
			sleep(randomWithRange(intervalMin, intervalMax));	

		}finally{
		
		// This is reached after both the normal logout and the catch block, even when the catch block throws.
		driver.close();
		}
		
	}
	
	/**
	 * Appends the line with a CRLF ending to test.txt in the working directory, opening and
	 * closing the file on each call, then updates the window the same way as the one-argument
	 * wlog.
	 */
	private void wlog(String log, String tag)
	{
		try {
			File file =new File("test.txt");

			//if file doesnt exists, then create it
			file.createNewFile();

			//true = append file
			FileWriter fw = new FileWriter(file,true);

			fw.write(log +"\r\n");
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// The counter shows the line count from before this line is added.
		tfCount.setText(logOutput.getLineCount() + "");
		
		if(logOutput.getLineCount()>outputLineMAXCount)
		{
			logOutput.setText(log + "\n");
		}
		else
		{
		    logOutput.append(log + "\n");
		    JScrollBar vertical = scroller.getVerticalScrollBar();
		    vertical.setValue( vertical.getMaximum());
		}
		 
		
	}
	
	/**
	 * Writes to the window only. If the area already holds more than outputLineMAXCount lines,
	 * this line replaces everything; otherwise it is appended and the view scrolls to the bottom.
	 */
	private void wlog(String log)
	{
		
		tfCount.setText(logOutput.getLineCount() + "");
		
		if(logOutput.getLineCount()>outputLineMAXCount)
		{
			logOutput.setText(log + "\n");
		}
		else
		{
		    logOutput.append(log + "\n");
		    JScrollBar vertical = scroller.getVerticalScrollBar();
		    vertical.setValue( vertical.getMaximum());
		}
		 
		
	}
 
	/**
	 * Shows the window, loads the MySQL JDBC driver class so it registers with DriverManager, and
	 * runs one session. It then writes a blank separator line and waits intervalBetweenLoop
	 * seconds before returning; the open frame keeps the program alive until Exit is pressed.
	 */
	public static void main(String args[])
	{

		int count=1;

		Telecom obj = new Telecom();
		

		try {
			// If this class is missing, only the stack trace is printed and no session runs.
			Class.forName("com.mysql.jdbc.Driver");
					
			Date date = new Date();

			try {
				
				obj.oneTransaction(count++, date);
				
				obj.wlog("");
				
				obj.sleep(intervalBetweenLoop);

				
			} catch (Exception e) {				
				e.printStackTrace();		
				obj.sleep(intervalBetweenLoop);
			}
				
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}		
		

	}
		


}
