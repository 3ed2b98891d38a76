/*
 * Builds a one-page HTML report of intrusion events stored in a relational database and prints it
 * to standard output. The constructor opens the shared connection and runs the summary and count
 * queries up front. Each report method then runs its own query, turns the rows into an HTML table
 * held in a StringBuffer, and prints it. All of them share the single result field, which each
 * method reassigns and closes, so summary must run before any table method replaces the
 * constructor's result. main calls the methods in page order, from init, which writes the document
 * head, to term, which closes body and html.
 */
package org.velreto;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SnortRDBMS {
	/**
	 * The aggregates have no GROUP BY, so this returns exactly one row: the event count and the
	 * earliest and latest timestamp. summary reads that row from result.
	 */
	final String selstr  = "SELECT COUNT(event.cid),MIN(event.timestamp),MAX(event.timestamp) FROM event";
	final String selstr2 = "SELECT DISTINCT signature FROM event";
	final String selcnt2 = "SELECT COUNT(DISTINCT signature) from event";

	/**
	 * Grouping by ip_src lists each source address once; selstr4 does the same for destinations.
	 */
	final String selstr3 = "SELECT ip_src FROM iphdr GROUP BY ip_src";
	final String selcnt3 = "SELECT COUNT(DISTINCT ip_src) FROM iphdr";
	final String selstr4 = "SELECT ip_dst FROM iphdr GROUP BY ip_dst";
	final String selcnt4 = "SELECT COUNT(DISTINCT ip_dst) FROM iphdr";
    /**
     * result holds the constructor's summary row until summary reads it; each table method then
     * overwrites it with its own query and closes it in finally.
     */
    public ResultSet result, result2, result3, result4;
	/**
	 * Counts of distinct signatures, destination IPs and source IPs, filled by the constructor and
	 * printed by summary.
	 */
	int tot_sig, tot_dip, tot_sip;
	/**
	 * Static, so every instance shares the connection opened by the most recent constructor call.
	 */
	static Connection connection = null;


	public SnortRDBMS() {
	    try {
			connection = RDBMSConnect.getConnection("sec", this);

                        // Query #1
	                Statement s = connection.createStatement();
	                result = s.executeQuery(selstr);

                        //Query #2
	                Statement cnt2 = connection.createStatement();
	                // A COUNT query always yields one row, so a single next() reaches it before
	                // getInt(1); the set is closed at once because only the number is kept.
	                ResultSet rescnt2 = cnt2.executeQuery(selcnt2);
	                rescnt2.next();
	                tot_sig = rescnt2.getInt(1);
			rescnt2.close();

	                Statement s2 = connection.createStatement();
	                result2 = s2.executeQuery(selstr2);
	                // Advancing here moves past the first signature, so any later read of result2
	                // starts at its second row.
	                result2.next();

                        // Query #3
	                Statement cnt3 = connection.createStatement();
	                ResultSet rescnt3 = cnt3.executeQuery(selcnt3);
	                rescnt3.next();
	                tot_sip = rescnt3.getInt(1);
			rescnt3.close();

	                Statement s3 = connection.createStatement();
	                result3 = s3.executeQuery(selstr3);

	                result3.next();

			// Query #4
	                Statement cnt4 = connection.createStatement();
	                ResultSet rescnt4 = cnt4.executeQuery(selcnt4);
	                rescnt4.next();
	                tot_dip = rescnt4.getInt(1);
			rescnt4.close();

	                Statement s4 = connection.createStatement();
	                result4 = s4.executeQuery(selstr4);

		} catch (SQLException sqlex) {
			// Errors are only printed, so the constructor still returns. Queries after the failing
			// one are not run, and their fields keep their defaults, such as 0 for the counts.
			sqlex.printStackTrace();
	    } catch(Throwable tossed) {
			tossed.printStackTrace();
	    }
    }

	/**
	 * Writes the doctype, head and page heading, so it must be called before any section is
	 * printed.
	 */
	public void init() {
		System.out.println("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">");
		System.out.println("<html>");
		System.out.println("\t<head>");
		System.out.println("\t\t<title>Snort Statistics On-Line</title>");
		System.out.println("\t</head>");
		System.out.println("");
		System.out.println("<body>");
		System.out.println("\t<h1>Snort Statistics On-line</h1>");
	}

	/**
	 * Reads the single aggregate row left in result by the constructor. On an empty event table
	 * that row still exists: COUNT gives 0, MIN and MAX give SQL NULL, getString returns null, and
	 * StringBuffer appends it as the text null. The Nothing Here text appears only when next()
	 * finds no row or a read throws.
	 */
	public void summary() {
		StringBuffer summary = new StringBuffer("<h2>Summary</h2>\n");

		try {
			if(result.next() != false) {
				summary.append("Total events: ").append(result.getObject(1).toString()).append("<br>\n");
				summary.append("Timestamp begins at: ").append(result.getString(2)).append("<br>\n");
				summary.append("Timestamp ends at: ").append(result.getString(3)).append("<br>\n");
				summary.append("Total signatures: ").append(tot_sig).append("<br>\n");
				summary.append("Total Destination IP observed: ").append(tot_dip).append("<br>\n");
				summary.append("Total Source IP observed: ").append(tot_sip).append("<br>\n");
			} else {
				summary.append("Nothing Here\n");
			}
			result.close();
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			summary.append("Nothing Here\n");
		} finally {
			try {
				result.close();
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}


		System.out.println(summary.toString());
	}

	public void contents() {
		// These anchors point at the a name tags that each table method writes at its start.
		StringBuffer contents = new StringBuffer("<HR>\n<H2><a name=\"top\">Table Of Contents</a></H2>\n");
		contents.append("<ul>");
		contents.append("  <li><a href=\"#tcp\">10 most recent TCP probes</a></li>\n");
		contents.append("  <li><a href=\"#udp\">10 most recent UDP probes</a></li>\n");
		contents.append("  <li><a href=\"#icmp\">10 most recent ICMP probes</a></li>\n");
		contents.append("  <li><a href=\"#by_signature\">Reports by signatures</a></li>\n");
		contents.append("  <li><a href=\"#source_sig\">From same source with same signature</a></li>\n");
		contents.append("  <li><a href=\"#yourip\">Scans to specified host</a></li>\n");
		contents.append("</ul>\n");

		System.out.println(contents.toString());
	}

	/**
	 * Joins event, iphdr and tcphdr on the sid and cid pair that ties a header row to its event,
	 * and keeps the 10 newest events by timestamp. inet_ntoa turns the stored numeric source
	 * address into dotted form.
	 */
	public void tcp() {
		StringBuffer tcp = new StringBuffer("<a name=\"tcp\"><HR></a>\n");
		String selstr = "SELECT event.signature,event.timestamp,inet_ntoa(iphdr.ip_src),tcphdr.tcp_sport,tcphdr.tcp_dport " +
				"FROM event,iphdr,tcphdr " +
				"WHERE iphdr.sid = event.sid and iphdr.cid = event.cid " +
				"and tcphdr.sid = event.sid and tcphdr.cid = event.cid " +
				"ORDER BY event.timestamp " +
				"DESC LIMIT 10";


		try {
			// Query #1
			Statement s = connection.createStatement();
			result = s.executeQuery(selstr);
			tcp.append("<TABLE BORDER=\"2\" CELLPADDING=\"5\">\n");
			tcp.append("\t<TR BGCOLOR=\"#CCCCCC\"><TH COLSPAN=\"5\" ALIGN=\"center\">10 most recent TCP probe reports</B></TH></TR>\n");
			tcp.append("\t<TR BGCOLOR=\"#00CCCC\"><TD>Timestamp</TD><TD>Source IP</TD><TD>Source Port</TD><TD>Dest Port</TD><TD>Signature</TD>\n");

			// first_time stays true only when the loop reads no row, which is what adds the
			// Nothing there! row.
			boolean first_time = true;
			while(result.next() != false) {
				first_time = false;
				// Columns are printed in the order 2, 3, 4, 5, 1 so the timestamp comes first and
				// the signature last, matching the header row.
				tcp.append("<tr bgcolor=\"white\"><td>").append(result.getObject(2).toString()).append("</td>\n");

				tcp.append("\t<td>").append(result.getObject(3).toString()).append("</td>\n");
				tcp.append("\t<td>").append(result.getObject(4).toString()).append("</td>\n");
				tcp.append("\t<td>").append(result.getObject(5).toString()).append("</td>\t");
				tcp.append("\t<td>").append(result.getObject(1).toString()).append("</td>\t");
			}
			if(first_time == true) {
				tcp.append("<tr><th colspan=5 align=center>Nothing there!</th></tr>\n");
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			// The placeholder row is added to whatever part of the table was already built, and
			// the closing TABLE tag below is still appended.
			tcp.append("<tr><th colspan=5 align=center>Nothing there!</th></tr>\n");
		} finally {
			try {
				// If executeQuery failed, result still refers to the previous set, which is
				// already closed; under JDBC, closing a closed ResultSet has no effect.
				result.close();
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}
		tcp.append("</TABLE>");
		tcp.append("<a href=\"#top\">Top</a>");
		System.out.println(tcp.toString());
	}

	/**
	 * Same as tcp, but udphdr is matched to iphdr's sid and cid, and iphdr is matched to event, so
	 * each row still belongs to one event.
	 */
	public void udp() {
		StringBuffer udp = new StringBuffer("<a name=\"udp\"><HR></a>\n");
		String selstr = "SELECT event.signature,event.timestamp,inet_ntoa(iphdr.ip_src),udphdr.udp_sport,udphdr.udp_dport " +
			"FROM event,iphdr,udphdr " +
			"WHERE iphdr.sid = event.sid AND " +
			"iphdr.cid = event.cid AND " +
			"udphdr.sid = iphdr.sid AND " +
			"udphdr.cid = iphdr.cid " +
			"ORDER BY event.timestamp " +
			"DESC LIMIT 10;";

		try {
			// Query #1
			Statement s = connection.createStatement();
			result = s.executeQuery(selstr);
			udp.append("<TABLE BORDER=\"2\" CELLPADDING=\"5\">\n");
			udp.append("\t<TR BGCOLOR=\"#CCCCCC\"><TH COLSPAN=\"5\" ALIGN=\"center\">10 most recent UDP probe reports</B></TH></TR>\n");
			udp.append("\t<TR BGCOLOR=\"#00CCCC\"><TD>Timestamp</TD><TD>Source IP</TD><TD>Source Port</TD><TD>Dest Port</TD><TD>Signature</TD>\n");

			boolean first_time = true;
			while(result.next() != false) {
				first_time = false;
				udp.append("<tr bgcolor=\"white\"><td>").append(result.getObject(2).toString()).append("</td>\n");

				udp.append("\t<td>").append(result.getObject(3).toString()).append("</td>\n");
				udp.append("\t<td>").append(result.getObject(4).toString()).append("</td>\n");
				udp.append("\t<td>").append(result.getObject(5).toString()).append("</td>\t");
				udp.append("\t<td>").append(result.getObject(1).toString()).append("</td>\t");
			}
			if(first_time == true) {
				udp.append("<tr><th colspan=5 align=center>Nothing there!</th></tr>\n");
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			udp.append("<tr><th colspan=5 align=center>Nothing there!</th></tr>\n");
		} finally {
			try {
				result.close();
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}
		udp.append("</TABLE>");
		udp.append("<a href=\"#top\">Top</a>");
		System.out.println(udp.toString());
	}

	/**
	 * Columns 4 and 5 here are icmp_type and icmp_code; they are printed under the same Source
	 * Port and Dest Port headings used by the TCP and UDP tables.
	 */
	public void icmp() {
		StringBuffer icmp = new StringBuffer("<a name=\"icmp\"><HR></a>\n");
		String selstr = "SELECT event.signature,event.timestamp,inet_ntoa(iphdr.ip_src),icmphdr.icmp_type,icmphdr.icmp_code " +
					"FROM event,iphdr,icmphdr " +
					"WHERE iphdr.sid = event.sid AND " +
					"iphdr.cid = event.cid AND " +
					"icmphdr.sid = iphdr.sid AND " +
					"icmphdr.cid = iphdr.cid " +
					"ORDER BY event.timestamp " +
					"DESC LIMIT 10";

		try {
			// Query #1
			Statement s = connection.createStatement();
			result = s.executeQuery(selstr);
			icmp.append("<TABLE BORDER=\"2\" CELLPADDING=\"5\">\n");
			icmp.append("\t<TR BGCOLOR=\"#CCCCCC\"><TH COLSPAN=\"5\" ALIGN=\"center\">10 most recent ICMP probe reports</B></TH></TR>\n");
			icmp.append("\t<TR BGCOLOR=\"#00CCCC\"><TD>Timestamp</TD><TD>Source IP</TD><TD>Source Port</TD><TD>Dest Port</TD><TD>Signature</TD>\n");

			boolean first_time = true;
			while(result.next() != false) {
				first_time = false;
				icmp.append("<tr bgcolor=\"white\"><td>").append(result.getObject(2).toString()).append("</td>\n");

				icmp.append("\t<td>").append(result.getObject(3).toString()).append("</td>\n");
				icmp.append("\t<td>").append(result.getObject(4).toString()).append("</td>\n");
				icmp.append("\t<td>").append(result.getObject(5).toString()).append("</td>\t");
				icmp.append("\t<td>").append(result.getObject(1).toString()).append("</td>\t");
			}
			if(first_time == true) {
				icmp.append("<tr><th colspan=5 align=center>Nothing there!</th></tr>\n");
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			icmp.append("<tr><th colspan=5 align=center>Nothing there!</th></tr>\n");
		} finally {
			try {
				result.close();
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}
		icmp.append("</TABLE>");
		icmp.append("<a href=\"#top\">Top</a>");
		System.out.println(icmp.toString());
	}

	/**
	 * Groups events by signature id, counts them, takes the latest timestamp, and joins the
	 * signature table for the name. It keeps the 30 signatures with the most events, most frequent
	 * first.
	 */
	public void bySignature() {
		StringBuffer bysig = new StringBuffer("<a name=\"by_signature\"><HR></a>\n");
                String selstr =  "SELECT event.signature,COUNT(event.cid) as tot_id ," +
                        "MAX(event.timestamp), signature.sig_name " +
                        "FROM event, signature " +
                        "WHERE event.signature=signature.sig_id " +
                        "GROUP BY event.signature " +
                        "ORDER BY tot_id " +
                        "DESC LIMIT 30";

		try {
			// Query #1
			Statement s = connection.createStatement();
			result = s.executeQuery(selstr);
			bysig.append("<TABLE BORDER=\"2\" CELLPADDING=\"5\">\n");
			bysig.append("\t<TR BGCOLOR=\"#CCCCCC\"><TH COLSPAN=\"3\" ALIGN=\"center\"># of Reports on each signature</B></TH></TR>\n");

			bysig.append("\t<TR BGCOLOR=\"#00CCCC\"><TD>Numbers</TD><TD ALIGN=\"center\">Signature</TD><TD>Latest Timestamp</TD></TR>\n");
			boolean first_time = true;
			while(result.next() != false) {
				// Only the first row, which is the most reported signature, also shows sig_name
				// from column 4; later rows show only the id.
				if (first_time == true) {
					first_time = false;
					bysig.append("<tr bgcolor=\"white\"><td>").append(result.getObject(2).toString()).append("</td>\n");
					bysig.append("\t<td><b>").append(result.getObject(1).toString()).append("</b> : ").append(result.getObject(4).toString()).append("</td>\n");
					bysig.append("\t<td>").append(result.getObject(3).toString()).append("</td></tr>\n");
				} else {
					bysig.append("<tr bgcolor=\"white\"><td>").append(result.getObject(2).toString()).append("</td>\n");
					bysig.append("\t<td><b>").append(result.getObject(1).toString()).append("</b></td>\n");
					bysig.append("\t<td>").append(result.getObject(3).toString()).append("</td></tr>\n");
				}
			}
			if(first_time == true) {
				bysig.append("<tr><th colspan=6 align=center>Nothing there!</th></tr>\n");
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			bysig.append("<tr><th colspan=3 align=center>Nothing there!</th></tr>\n");
		} finally {
			try {
				result.close();
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}
		bysig.append("</TABLE>");
		bysig.append("<a href=\"#top\">Top</a>");
		System.out.println(bysig.toString());
	}

	/**
	 * Groups events by the pair of source address and signature and keeps the 30 pairs with the
	 * most events. Column 6 is the span in seconds between that pair's first and last event.
	 */
	public void sourceSig() {
		StringBuffer srcsig = new StringBuffer("<a name=\"source_sig\"><HR></a>\n");
		String selstr = "SELECT inet_ntoa(iphdr.ip_src),COUNT(iphdr.cid) as total,event.signature," +
			"MAX(event.timestamp), MIN(event.timestamp), " +
			"UNIX_TIMESTAMP(MAX(event.timestamp)) - UNIX_TIMESTAMP(MIN(event.timestamp)) " +
			"FROM iphdr,event " +
			"WHERE event.sid = iphdr.sid AND event.cid = iphdr.cid " +
			"GROUP BY iphdr.ip_src,event.signature " +
			"ORDER BY total " +
			"DESC LIMIT 30";

		try {
			// Query #1
			Statement s = connection.createStatement();
			result = s.executeQuery(selstr);
			srcsig.append("<TABLE BORDER=\"2\" CELLPADDING=\"5\">\n");
			srcsig.append("\t<TR ROWSPAN=\"2\" BGCOLOR=\"#CCCCCC\"><TH COLSPAN=\"6\" ALIGN=\"center\">From the same source IP with the same signature</TH></TR>\n");
			srcsig.append("\t<TR BGCOLOR=\"#00CCCC\"><TD>Reports</TD><TD>Source IP</TD><TD>Signature</TD><TD>Frequency</TD><TD>First Timestamp</TD><TD>Latest Timestamp</TD></TR>\n");
			boolean first_time = true;

			while(result.next() != false) {
				if (first_time == true) {
					// freq is the average gap in whole seconds, the span divided by the event
					// count using integer division. For example, first event at 10:00:00, last at
					// 10:01:30 and 4 events gives 90 / 4 = 22. Every group holds at least one
					// event, so the divisor is never zero; a single event gives a span of 0 and
					// prints 0.
					int freq = (result.getInt(6)/result.getInt(2));
					first_time = false;
					srcsig.append("<tr bgcolor=\"white\"><td>").append(result.getObject(2).toString()).append("</td>\n");
					srcsig.append("\t<td>").append(result.getObject(1).toString()).append("</td>\n");
					srcsig.append("\t<td>").append(result.getObject(3).toString()).append("</td>\n");
					srcsig.append("\t<td>Once every ").append(freq).append(" seconds</td>\n");
					srcsig.append("\t<td>").append(result.getObject(5).toString()).append("</td>\t");
					srcsig.append("\t<td>").append(result.getObject(4).toString()).append("</td>\t");
				} else {
					int freq = (result.getInt(6)/result.getInt(2));
					srcsig.append("<tr bgcolor=\"white\"><td>").append(result.getObject(2).toString()).append("</td>\n");
					srcsig.append("\t<td>").append(result.getObject(1).toString()).append("</td>\n");
					srcsig.append("\t<td>").append(result.getObject(3).toString()).append("</td>\n");
					srcsig.append("\t<td>Once every ").append(freq).append(" seconds</td>\n");
					srcsig.append("\t<td>").append(result.getObject(5).toString()).append("</td>\t");
					srcsig.append("\t<td>").append(result.getObject(4).toString()).append("</td>\t");
				}
			}
			if(first_time == true) {
				srcsig.append("<tr><th colspan=6 align=center>Nothing there!</th></tr>\n");
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			srcsig.append("<tr><th colspan=6 align=center>Nothing there!</th></tr>\n");
		} finally {
			try {
				result.close();
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}
		srcsig.append("</TABLE>");
		srcsig.append("<a href=\"#top\">Top</a>");
		System.out.println(srcsig.toString());
	}

	/**
	 * Closes the body and html elements opened by init, so it must be called last.
	 */
	public void term() {
		System.out.println("\t</body>");
		System.out.println("</html>");
	}



	/**
	 * The call order matters: summary consumes the result left by the constructor before tcp
	 * reassigns it, and init and term must bracket the sections.
	 */
	public static void main(String[] args) {
		SnortRDBMS snort = new SnortRDBMS();
        snort.init();
		snort.summary();
		snort.contents();
		snort.tcp();
		snort.udp();
		snort.icmp();
		snort.bySignature();
		snort.sourceSig();
		snort.term();
	}
}
