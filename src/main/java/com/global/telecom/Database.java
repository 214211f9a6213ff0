package com.global.telecom;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Call records in MySQL (see src/main/resources/schema.sql). The connection comes from the
 * system properties db.url, db.user and db.password, by default the local database of the schema.
 */
public class Database
{
	private static final String RECORD_KEY = "day=? AND time=? AND duration=? AND cli=? AND carrier=? AND location=? AND carrier2=?";

	public static Connection connect() throws SQLException
	{
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/telecom?useSSL=false"),
				System.getProperty("db.user", "telecom"), System.getProperty("db.password", "telecom"));
	}

	/**
	 * Returns "processed N" when N records of this day are stored, and "new" when none are.
	 */
	public static String checkIfThisDateProcessed(String day)
	{
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM call_records WHERE day=?")) {
			ps.setString(1, day);
			ResultSet rs = ps.executeQuery();
			rs.next();
			int stored = rs.getInt(1);
			return stored > 0 ? "processed " + stored : "new";
		} catch (SQLException e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	public static boolean checkIfThisRecordAlreadyExisting(String day, String time, int duration, String cli,
			String carrier, String location, String carrier2)
	{
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM call_records WHERE " + RECORD_KEY)) {
			setRecord(ps, day, time, duration, cli, carrier, location, carrier2);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns "stored" when the record was added, "existing" when it was already there, and the
	 * error's message on an error.
	 */
	public static String insertRecordIgnoreDuplication(String day, String time, int duration, String cli,
			String carrier, String location, String carrier2, String line)
	{
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(
				"INSERT IGNORE INTO call_records (day, time, duration, cli, carrier, location, carrier2, line) VALUES (?,?,?,?,?,?,?,?)")) {
			setRecord(ps, day, time, duration, cli, carrier, location, carrier2);
			ps.setString(8, line);
			return ps.executeUpdate() > 0 ? "stored" : "existing";
		} catch (SQLException e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	private static void setRecord(PreparedStatement ps, String day, String time, int duration, String cli,
			String carrier, String location, String carrier2) throws SQLException
	{
		ps.setString(1, day);
		ps.setString(2, time);
		ps.setInt(3, duration);
		ps.setString(4, cli);
		ps.setString(5, carrier);
		ps.setString(6, location);
		ps.setString(7, carrier2);
	}
}
