/*
 * Runs the security-log commands and tail filters against a live local database. A background
 * thread answers the login dialog by clicking through it. A named database lock, taken once before
 * any test, keeps one run at a time on this machine. The tests are ordered and depend on each
 * other: the refused login comes first, then the report tables are emptied and filled, then ipfw
 * rows are pruned and then tailed in, and gc log lines are counted last.
 */
package org.velreto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.common.Configuration;

/**
 * The security-log jobs against the MariaDB database sec that .ci/run makes
 * from sec.sql, with the login .ci/run gives (typed into the login dialog).
 * The first login is refused; the connection it then makes is kept for the rest.
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecLogTest {
	/**
	 * The same name and password serve both the test's own connections and the login dialog.
	 */
	static final String USER = "halfpipe", PW = "halfpipe";

	@TempDir
	Path dir;
	/**
	 * A static field keeps the connection that holds the named lock referenced for the whole run.
	 */
	static Connection lock;

	// what threads other than Runners print: the console's own output, here read before Configuration keeps it
	static final ByteArrayOutputStream seen = new ByteArrayOutputStream();
	static {
		// Set in a static initializer, so System.out is replaced before @BeforeAll and every test.
		// The refused-login test searches this buffer for the database error.
		System.setOut(new PrintStream(seen, true));
	}

	/**
	 * Marks the configuration active, then takes the named lock, waiting up to 300 seconds while
	 * another connection holds it.
	 */
	@BeforeAll
	static void active() throws Exception {
		// as CommandLine.main does once the console is up
		Configuration.setStatus(Configuration.ACTIVE);
		// one build at a time on this machine's sec: the lock goes with this JVM
		(lock = db()).createStatement().execute("DO GET_LOCK('sec', 300)");
	}

	/** Fills in the login dialog when it shows, as a user would. */
	static void login(String pw) {
		// Polls every 100 ms, up to 200 times (about 20 s), for a showing password dialog, fills
		// it on the event thread, and returns after a single click. As a daemon thread, a watcher
		// that never finds a dialog cannot keep the JVM running.
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 200; i++, Thread.sleep(100))
					for (Window w : Window.getWindows())
						if (w instanceof RDBMSPasswordDlog && w.isShowing()) {
							SwingUtilities.invokeAndWait(() -> {
								JTextField user = null;
								JButton ok = null;
								// A JPasswordField is also a JTextField, so it is checked first.
								// The first other text field is then taken as the user name.
								for (Component c : ((JDialog) w).getContentPane().getComponents()) {
									if (c instanceof JPasswordField)
										((JPasswordField) c).setText(pw);
									else if (c instanceof JTextField && user == null)
										(user = (JTextField) c).setText(USER);
									else if (c instanceof JButton)
										ok = (JButton) c;
								}
								ok.doClick();
							});
							return;
						}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Each helper opens a fresh connection, so with JDBC's default autocommit, rows written here
	 * are committed before the command under test reads them.
	 */
	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost/sec", USER, PW);
	}

	static void sql(String... lines) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			for (String l : lines)
				s.executeUpdate(l);
		}
	}

	static int count(String table) throws Exception {
		// COUNT(*) always returns exactly one row, so a single next() is enough.
		try (Connection c = db(); ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
			r.next();
			return r.getInt(1);
		}
	}

	@Test
	@Order(1)
	void wrongPasswordEndsWithTheConnectionError() throws Exception {
		// The refusal is printed on the console's own output, not in what Lines.run returns, so
		// the check reads the captured System.out.
		login("wrong");
		Lines.run("SnortRDBMS");
		assertTrue(seen.toString().contains("Access denied for user 'halfpipe'"), seen.toString());
	}

	@Test
	@Order(2)
	void snortReport() throws Exception {
		// Every report table is emptied, so the first report shows zero events and still prints
		// its source_sig section.
		sql("DELETE FROM event", "DELETE FROM iphdr", "DELETE FROM tcphdr", "DELETE FROM udphdr",
			"DELETE FROM icmphdr", "DELETE FROM signature");
		login(PW);
		String none = Lines.run("SnortRDBMS");
		assertTrue(none.contains("Total events: 0<br>\n") && none.contains("name=\"source_sig\""), none);
		sql("INSERT INTO signature VALUES (1,'SCAN nmap'),(2,'ICMP PING'),(3,'DNS query')",
			"INSERT INTO event VALUES (1,1,1,'2026-01-01 10:00:00'),(1,2,1,'2026-01-01 10:00:10'),"
				+ "(1,3,1,'2026-01-01 10:00:20'),(1,4,3,'2026-01-01 10:00:30'),(1,5,3,'2026-01-01 10:00:40'),"
				+ "(1,6,2,'2026-01-01 10:00:50'),(2,1,1,'2026-01-01 10:01:00')",
			"INSERT INTO iphdr VALUES (1,1,INET_ATON('10.0.0.1'),INET_ATON('192.168.0.10')),"
				+ "(1,2,INET_ATON('10.0.0.1'),INET_ATON('192.168.0.10')),(1,3,INET_ATON('10.0.0.2'),INET_ATON('192.168.0.11')),"
				+ "(1,4,INET_ATON('10.0.0.3'),INET_ATON('192.168.0.10')),(1,5,INET_ATON('10.0.0.3'),INET_ATON('192.168.0.10')),"
				+ "(1,6,INET_ATON('10.0.0.4'),INET_ATON('192.168.0.12')),(2,1,INET_ATON('10.0.0.1'),INET_ATON('192.168.0.10'))",
			"INSERT INTO tcphdr VALUES (1,1,4000,22),(1,2,4001,23),(1,3,4002,80)",
			"INSERT INTO udphdr VALUES (1,4,5353,53),(1,5,5354,53)",
			"INSERT INTO icmphdr VALUES (1,6,8,0)");
		login(PW);
		String html = Lines.run("SnortRDBMS");
		assertTrue(html.contains("Total events: 7<br>\nTimestamp begins at: 2026-01-01 10:00:00"), html);
		assertTrue(html.contains("Total signatures: 3<br>\nTotal Destination IP observed: 3<br>\nTotal Source IP observed: 4"), html);
		// The page is cut at its anchors, in the order tcp, udp, icmp, by_signature, source_sig,
		// so each check sees only its own section.
		String tcp = html.substring(html.indexOf("name=\"tcp\""), html.indexOf("name=\"udp\""));
		String udp = html.substring(html.indexOf("name=\"udp\""), html.indexOf("name=\"icmp\""));
		String icmp = html.substring(html.indexOf("name=\"icmp\""), html.indexOf("name=\"by_signature\""));
		// TCP rows must appear in reverse event order: 4002, 4001, 4000. Sensor 2's cid 1 has no
		// TCP header of its own, so 4000 must still appear only once.
		assertTrue(tcp.indexOf("<td>4002</td>") < tcp.indexOf("<td>4001</td>") && tcp.indexOf("<td>4001</td>") < tcp.indexOf("<td>4000</td>") && tcp.indexOf("<td>4002</td>") > 0, tcp);
		assertEquals(tcp.indexOf("<td>4000</td>"), tcp.lastIndexOf("<td>4000</td>"), tcp);
		assertTrue(udp.indexOf("<td>5354</td>") > 0 && udp.indexOf("<td>5353</td>") > udp.indexOf("<td>5354</td>") && !udp.contains("4000"), udp);
		assertTrue(icmp.contains("<td>10.0.0.4</td>") && !icmp.contains("10.0.0.3"), icmp);
		String bysig = html.substring(html.indexOf("name=\"by_signature\""), html.indexOf("name=\"source_sig\""));
		assertTrue(bysig.matches("(?s).*<td>4</td>\n\t<td><b>1</b> : SCAN nmap.*<td>2</td>\n\t<td><b>3</b>.*<td>1</td>\n\t<td><b>2</b>.*"), bysig);
	}

	@Test
	@Order(3)
	void ipfwMainDeletesRowsOlderThanAWeek() throws Exception {
		// Two rows are 10 and 8 days old and one is 1 day old, so removing rows older than a week
		// deletes 2 and leaves 1.
		sql("DELETE FROM ipfw", "INSERT INTO ipfw (occurred, rule) VALUES (NOW() - INTERVAL 10 DAY, 1),"
			+ "(NOW() - INTERVAL 8 DAY, 2),(NOW() - INTERVAL 1 DAY, 3)");
		login(PW);
		assertTrue(Lines.run("IpfwTailLogFilter").contains("deleted 2 records older than a week"));
		assertEquals(1, count("ipfw"));
	}

	@Test
	@Order(4)
	void tailedIpfwLinesBecomeRows() throws Exception {
		sql("DELETE FROM ipfw");
		// The @TempDir is new for each test, so the same log name can be created again here.
		Path log = Files.createFile(dir.resolve("system.log"));
		TailLogger tail = new TailLogger(log.toString());
		tail.addFilter(new IpfwTailLogFilter());
		login(PW);
		// The time is formatted as in syslog, with English month names, and uses the current time
		// so each row passes the one-minute check.
		String now = new SimpleDateFormat("MMM d HH:mm:ss", Locale.US).format(new Date());
		// There are three lines: a TCP line with ports, an ICMP line whose addresses have no ports
		// (stored as null), and an outbound line whose interface contains a quote that must reach
		// its column intact.
		Files.writeString(log, now + " host kernel[0]: ipfw: 100 Deny TCP 10.0.0.5:51234 192.168.1.2:22 in via en0\n"
			+ now + " host kernel[0]: ipfw: 200 Deny ICMP:8.0 10.0.0.6 192.168.1.2 in via en0\n"
			+ now + " host kernel[0]: ipfw: 300 Deny TCP 10.0.0.7:40000 192.168.1.2:80 out via it's\n", StandardOpenOption.APPEND);
		// The test polls until all three rows exist; the class timeout ends the test if they never
		// arrive.
		while (count("ipfw") < 3)
			Thread.sleep(100);
		tail.exit();
		try (Connection c = db(); ResultSet r = c.createStatement().executeQuery("SELECT rule, action, protocol, fromip, fromport,"
				+ " toip, toport, direction, interface, occurred > NOW() - INTERVAL 1 MINUTE FROM ipfw ORDER BY rule")) {
			StringBuilder rows = new StringBuilder();
			while (r.next())
				for (int i = 1; i <= 10; i++)
					rows.append(r.getString(i)).append(i < 10 ? " " : "\n");
			// The last column is 1 when the stored time lies within the last minute.
			assertEquals("100 Deny TCP 10.0.0.5 51234 192.168.1.2 22 in en0 1\n"
				+ "200 Deny ICMP:8.0 10.0.0.6 null 192.168.1.2 null in en0 1\n"
				+ "300 Deny TCP 10.0.0.7 40000 192.168.1.2 80 out it's 1\n", rows.toString());
		}
	}

	@Test
	@Order(5)
	void tailThatEndsStartsAgain() throws Exception {
		sql("DELETE FROM ipfw");
		Path log = Files.createFile(dir.resolve("system.log"));
		TailLogger tail = new TailLogger(log.toString());
		tail.addFilter(new IpfwTailLogFilter());
		login(PW);
		// The test waits for the tail process and then kills it. The row appearing afterwards
		// shows that a new tail was started.
		while (tail.proc == null)
			Thread.sleep(100);
		tail.proc.destroy();
		String now = new SimpleDateFormat("MMM d HH:mm:ss", Locale.US).format(new Date());
		Files.writeString(log, now + " host kernel[0]: ipfw: 100 Deny TCP 10.0.0.5:51234 192.168.1.2:22 in via en0\n", StandardOpenOption.APPEND);
		while (count("ipfw") < 1)
			Thread.sleep(100);
		tail.exit();
	}

	@Test
	@Order(6)
	void exitBeforeTailStarts() throws Exception {
		// exit is called before any filter is added. The thread must still end within 5 s, and its
		// tail process must finish within 5 s.
		TailLogger tail = new TailLogger(Files.createFile(dir.resolve("system.log")).toString());
		tail.exit();
		tail.join(5000);
		assertTrue(tail.proc.waitFor(5, TimeUnit.SECONDS));
	}

	@Test
	@Order(7)
	void gcstatsCountsTailedGcLines() throws Exception {
		Path log = Files.createFile(dir.resolve("gc.log"));
		TailLogger tail = new TailLogger(log.toString());
		tail.addFilter(new VerboseGCTailLogFilter());
		// Four lines have a before->after size: the Full GC line has none, and the line with a
		// cause in parentheses is still counted, so the wait ends at 4.
		Files.writeString(log, "[GC 4096K->1024K(8192K), 0.0031250 secs]\n[Full GC 8192K]\n"
			+ "[GC 5000K->2000K(8192K), 0.0105000 secs]\n[GC 3000K->1000K(8192K), 0.0008000 secs]\n"
			+ "[GC (Allocation Failure)  2000K->1500K(8192K), 0.02 secs]\n", StandardOpenOption.APPEND);
		while (VerboseGCTailLogFilter.num_of_gcs < 4)
			Thread.sleep(100);
		tail.exit();
		// Freed memory is before minus after, summed: 3072 + 3000 + 2000 + 500 = 8572 K. The max
		// and min gap dur values are the largest and smallest secs values, 0.02 and 0.0008.
		String stats = Lines.run("gcstats");
		assertTrue(stats.contains("tot# 4 total freed 8572 "), stats);
		assertTrue(stats.contains("max gap dur 0.02 min gap dur 8.0E-4\n"), stats);
	}
}
