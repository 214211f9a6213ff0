// Stand-in for the carrier's web portal, which cannot be reached from here. It serves only the
// pages that Telecom reads and clicks, built from a records file read again on each request: one
// record a line, seven space-separated fields (day as dd-MMMM-yyyy, time, duration in seconds,
// calling number, carrier, location, second carrier). Any login is accepted.
// Start: java portal.CarrierPortal PORT RECORDS_FILE
package portal;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CarrierPortal {

	private static final String LOGOUT = "<p><a id=\"MHLogout\" href=\"/logout.htm\">Log Out</a></p>";

	public static void main(String[] args) throws IOException {
		final String recordsFile = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			System.out.println("portal: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			try {
				Map<String, List<String[]>> days = readDays(recordsFile);
				String body;
				if (path.equals("/home.htm")) {
					body = "<a href=\"/summary.htm\">Calls by Day Summary</a>" + LOGOUT;
				} else if (path.equals("/summary.htm")) {
					body = summary(days) + LOGOUT;
				} else if (path.equals("/admin_imports_records1.htm")) {
					body = "<a href=\"/view.htm?" + query + "\">View</a>" + LOGOUT;
				} else if (path.equals("/view.htm")) {
					body = "<a href=\"/export.htm?" + query + "\">View All/Export</a>" + LOGOUT;
				} else if (path.equals("/export.htm")) {
					body = "<a href=\"/all.htm?" + query + "\">All</a>" + LOGOUT;
				} else if (path.equals("/all.htm")) {
					body = records(days, query) + LOGOUT;
				} else {
					body = "<form method=\"post\" action=\"/home.htm\">Email <input name=\"email\"> Password "
							+ "<input type=\"password\" name=\"password\"> <input type=\"submit\" name=\"command\" value=\"Login\"></form>";
				}
				send(exchange, 200, body);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, e.toString());
			}
		});
		server.start();
		System.out.println("portal: listening on port " + args[0] + ", records from " + recordsFile);
	}

	/** Records by day, in the order the days first appear in the file. */
	private static Map<String, List<String[]>> readDays(String recordsFile) throws IOException {
		Map<String, List<String[]>> days = new LinkedHashMap<String, List<String[]>>();
		for (String line : Files.readAllLines(Paths.get(recordsFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] fields = line.trim().split("\\s+");
			if (!days.containsKey(fields[0])) {
				days.put(fields[0], new ArrayList<String[]>());
			}
			days.get(fields[0]).add(fields);
		}
		return days;
	}

	private static String summary(Map<String, List<String[]>> days) {
		StringBuilder html = new StringBuilder("<table>" + row("Date", "Calls", "Seconds", "Minutes", "Status", "Records"));
		int calls = 0, seconds = 0;
		for (Map.Entry<String, List<String[]>> day : days.entrySet()) {
			int daySeconds = 0;
			for (String[] record : day.getValue()) {
				daySeconds += seconds(record);
			}
			int count = day.getValue().size();
			html.append(row(day.getKey(), "" + count, "" + daySeconds, "" + (daySeconds + 59) / 60, "Imported", "" + count));
			calls += count;
			seconds += daySeconds;
		}
		return html.append(row("Total", "" + calls, "" + seconds, "" + (seconds + 59) / 60, "-", "" + calls)).append("</table>").toString();
	}

	/** Two sibling tables: the day, then its records. */
	private static String records(Map<String, List<String[]>> days, String query) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		String day = new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH).format(
				new SimpleDateFormat("d-M-yyyy").parse(params.get("dd") + "-" + params.get("mm") + "-" + params.get("yy")));
		List<String[]> records = days.containsKey(day) ? days.get(day) : new ArrayList<String[]>();
		StringBuilder html = new StringBuilder("<div><table>" + row("Day", day) + "</table><table>"
				+ row("Call", "Time", "Seconds", "CLI", "Carrier", "Location", "Route"));
		int seconds = 0;
		for (String[] record : records) {
			html.append(row(record));
			seconds += seconds(record);
		}
		return html.append(row("Total", "" + records.size(), "" + seconds)).append("</table></div>").toString();
	}

	/** A duration that is not a number counts as 0 here and is still shown as it is. */
	private static int seconds(String[] record) {
		return record.length > 2 && record[2].matches("\\d+") ? Integer.parseInt(record[2]) : 0;
	}

	private static String row(String... cells) {
		StringBuilder html = new StringBuilder("<tr>");
		for (String cell : cells) {
			html.append("<td>").append(cell.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
		}
		return html.append("</tr>").toString();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
