/*
 * Runs Telecom end to end against a CarrierPortal served inside this JVM and the MySQL database
 * that Database.connect reaches. The portal is started once on a free port with a temporary
 * records file. Each scan rewrites that file, runs Telecom.main once, takes the log from the new
 * window's logOutput, and closes the window and its driver. The tests then check the log lines and
 * count what call_records holds for each day. All test days fall in 2031, and those rows are
 * deleted first, so each run starts from empty days.
 */
package com.global.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

import portal.CarrierPortal;

public class TelecomTest
{
	private static File records;

	@BeforeClass
	public static void startPortal() throws Exception
	{
		records = File.createTempFile("records", ".txt");
		records.deleteOnExit();
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed at once so that the
		// portal can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		CarrierPortal.main(new String[] { "" + port, records.getPath() });
		System.setProperty("portal.url", "http://localhost:" + port);
		// These are static fields, so the zeros hold for every Telecom.main call in both tests.
		Telecom.intervalMin = 0;
		Telecom.intervalMax = 0;
		Telecom.intervalBetweenLoop = 0;
		try (Connection con = Database.connect();
				PreparedStatement ps = con.prepareStatement("DELETE FROM call_records WHERE day LIKE ?")) {
			// Days are stored in a form such as 2031-Jan-06, so this pattern clears every row the
			// tests write, and their counts start from 0.
			ps.setString(1, "2031-%");
			ps.executeUpdate();
		}
	}

	/** Writes the portal's records, runs one scan through Telecom.main and returns its window's log. */
	private static String scan(String... lines) throws Exception
	{
		Files.write(records.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		Telecom.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		// The window that this main call opened is taken to be the last frame listed. The log is
		// read as soon as main returns, so the scan must be finished by then.
		Telecom window = (Telecom) frames[frames.length - 1];
		Field logOutput = Telecom.class.getDeclaredField("logOutput");
		logOutput.setAccessible(true);
		String log = ((JTextArea) logOutput.get(window)).getText();
		window.dispose();
		try {
			// Any exception from quit is ignored, so the log is still returned.
			window.driver.quit(); // the program only closes its window; this also stops chromedriver
		} catch (Exception e) {
		}
		return log;
	}

	private static int stored(String day) throws Exception
	{
		try (Connection con = Database.connect();
				PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM call_records WHERE day=?")) {
			ps.setString(1, day);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void scanStoresNewDaysSkipsCompleteDaysAndCompletesPartialDays() throws Exception
	{
		String a1 = "06-January-2031 08:00:00 60 0211110000 Telstra Sydney Optus";
		String a2 = "06-January-2031 09:00:00 30 0311110000 Optus Melbourne Telstra";
		String b1 = "07-January-2031 10:00:00 90 0211110000 Telstra Sydney Optus";
		String b2 = "07-January-2031 11:00:00 45 0711110000 Vodafone Brisbane Telstra";
		String log = scan(a1, a2, b1, b2);
		// Neither day is in the database yet, so each is reported new and all four records are
		// stored, two per day. The portal's 07-January-2031 shows up in the log and the table as
		// 2031-Jan-07.
		assertTrue(log, log.contains("2031-Jan-06: should be 2 / new"));
		assertTrue(log, log.contains("stored 2031-Jan-07 11:00:00 45 0711110000 Vodafone Brisbane Telstra"));
		assertEquals(2, stored("2031-Jan-06"));
		assertEquals(2, stored("2031-Jan-07"));

		String b3 = "07-January-2031 12:00:00 15 0811110000 Optus Perth Vodafone";
		// On this scan January 6 has 2 stored of 2 shown and is left alone. January 7 has 2 stored
		// of 3, so only b3 is stored, and b1, already there, does not appear in the log at all.
		log = scan(a1, a2, b1, b2, b3);
		assertTrue(log, log.contains("2031-Jan-06: should be 2 / processed 2"));
		assertTrue(log, log.contains("2031-Jan-07: should be 3 / processed 2"));
		assertTrue(log, log.contains("stored 2031-Jan-07 12:00:00 15 0811110000 Optus Perth Vodafone"));
		assertFalse(log, log.contains("stored 2031-Jan-06"));
		assertFalse(log, log.contains("10:00:00"));
		assertEquals(2, stored("2031-Jan-06"));
		assertEquals(3, stored("2031-Jan-07"));
	}

	@Test
	public void badRecordLogsTheErrorAndStillLogsOut() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream portalLog = new ByteArrayOutputStream();
		// The portal prints each request to System.out in this same JVM. The redirect captures
		// those lines and is undone in finally even when the scan throws.
		System.setOut(new PrintStream(portalLog, true));
		String log;
		try {
			// The second record's duration is not a number. The first record is stored, the second
			// produces the oneTransaction error, and the portal must still receive the logout
			// request.
			log = scan("03-February-2031 08:00:00 60 0211110000 Telstra Sydney Optus",
					"03-February-2031 09:00:00 long 0311110000 Optus Melbourne Telstra");
		} finally {
			System.setOut(out);
		}
		assertTrue(log, log.contains("Function oneTransaction() error:"));
		assertEquals(1, stored("2031-Feb-03"));
		assertTrue(portalLog.toString(), portalLog.toString().contains("GET /logout.htm"));
	}
}
