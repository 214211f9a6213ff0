package com.global.EmCustomerProc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Overdue steps and VIP accounts from the database of src/main/resources/schema.sql, over the
 * connection set by db.url, db.user and db.password.
 */
public class Database {

	/**
	 * Steps 1 to 4 and then Final: id, name, min days (inclusive), max days (exclusive), subject,
	 * email text.
	 */
	public static ArrayList<ArrayList<String>> readOverdueStepsFromDatabase() {
		return readRows("SELECT id, name, min_days, max_days, subject, email_text FROM overdue_steps ORDER BY id");
	}

	/**
	 * One row per VIP account: account id, name.
	 */
	public static ArrayList<ArrayList<String>> readOverdueVIPListFromDatabase() {
		return readRows("SELECT account_id, name FROM overdue_vip");
	}

	private static ArrayList<ArrayList<String>> readRows(String sql) {
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		try (Connection con = com.global.telecom.Database.connect();
				ResultSet rs = con.prepareStatement(sql).executeQuery()) {
			while (rs.next()) {
				ArrayList<String> row = new ArrayList<String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rows;
	}
}
