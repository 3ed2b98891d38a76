/*
 * Turns ipfw firewall lines from a tailed log into rows of the ipfw table, using the connection
 * RDBMSConnect keeps under the name "sec". The first matching line calls init, which fetches that
 * connection and deletes rows older than seven days. handled then splits each line on spaces,
 * colons and the text "via ", and inserts the pieces through a prepared statement. Lines without "
 * ipfw: " are left to other filters; every ipfw line is reported as CONSUMED, whether or not it
 * was stored.
 */
package org.velreto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class IpfwTailLogFilter implements TailLoggerFilter {
    /**
     * Static, so all instances share whichever connection the most recent init obtained.
     */
    static Connection connection = null;
    static BufferedReader input = new BufferedReader(new
        InputStreamReader(System.in));
    boolean connected = false;
    boolean inited = false;
    /**
     * Maps the three-letter month that starts a syslog line to the two-digit month used in the SQL
     * datetime.
     */
    static Hashtable<String,String> months = new Hashtable<String,String>();
    static {
        months.put("Jan","01");
        months.put("Feb","02");
        months.put("Mar","03");
        months.put("Apr","04");
        months.put("May","05");
        months.put("Jun","06");
        months.put("Jul","07");
        months.put("Aug","08");
        months.put("Sep","09");
        months.put("Oct","10");
        months.put("Nov","11");
        months.put("Dec","12");
    }
    /**
     * Standalone run: connect, purge week-old rows, then hand the connection back through exit.
     */
    public static void main(String args[]) {
        IpfwTailLogFilter instance = new IpfwTailLogFilter();
        instance.init();
        instance.exit();
    }
    /**
     * inited is set before connecting, so a failed connect or purge is not retried by later calls
     * to handled.
     */
    public void init() {
        inited = true;
        connection = RDBMSConnect.getConnection("sec",this);
        connected = true;
        try {
            Statement s = connection.createStatement();
            // CURDATE and DATE_SUB are MySQL functions; the cutoff is midnight of today minus
            // seven days.
            String stmt = "DELETE from ipfw where occurred <= DATE_SUB(CURDATE(),INTERVAL 7 DAY)";
            int delcnt = s.executeUpdate(stmt);
            System.out.println(new StringBuilder("ipfw inited deleted ")
                    .append(delcnt).append(" records older than a week").toString());
            s.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns 0 when the line is not an ipfw line, otherwise CONSUMED, even when the line is
     * skipped, cannot be parsed or fails to insert.
     */
    public int handled(String line) {
        if(line.indexOf(" ipfw: ") == -1) return 0;
        if(!inited) {
            init();
        }
        if(!connected) return CONSUMED;
        // Lines containing "limit" and lines ending with the loopback interface "lo0" are
        // swallowed without being stored.
        if (line.indexOf("limit") > -1 ||
                line.endsWith("lo0")) return CONSUMED;

        try {
            Vector<String> values = new Vector<String>();
            // Ten columns; a missing port is written as a literal NULL in place of a placeholder,
            // so the count of "?" always equals the size of values.
            StringBuffer statement = new StringBuffer("INSERT into ")
                    .append("ipfw (occurred, rule, action, protocol, fromip, fromport, toip, toport, ")
                    .append("direction,").append(" ")
                    .append("interface")
                    .append(") VALUES(");
            // Syslog lines carry no year, so the current year is used; getYear counts years from
            // 1900.
            String yyyy = new Integer(new Date().getYear()+1900).toString();
            String mm = months.get(line.substring(0,line.indexOf(" ")));
            line = line.substring(line.indexOf(" ")+1).trim();
            String dd = line.substring(0,line.indexOf(" "));
            if(dd.length() == 1) dd = new StringBuilder("0").append(dd).toString();
            line = line.substring(line.indexOf(" ")+1);
            String time = line.substring(0,line.indexOf(" "));
            String datetime = new StringBuffer(yyyy).append("-").append(mm).append("-").append(dd).append(" ").append(time).toString();
            statement.append("?,");
            values.add(datetime);
            // Jumping past "ipfw: " skips the host name; the example then yields rule "100",
            // action "Deny" and protocol "TCP".
            line = line.substring(line.indexOf("ipfw: ")+6);
            String rule = line.substring(0,line.indexOf(" "));
            statement.append("?,");
            values.add(rule);
            line = line.substring(line.indexOf(" ")+1);
            String action = line.substring(0,line.indexOf(" "));
            statement.append("?,");
            values.add(action);
            line = line.substring(line.indexOf(" ")+1);
            String protocol = line.substring(0,line.indexOf(" "));
            statement.append("?,");
            values.add(protocol);
            line = line.substring(line.indexOf(" ")+1);
            String fromip = null;
            if(line.indexOf(":") > -1) {
                fromip = line.substring(0,line.indexOf(":"));
                statement.append("?,");
                values.add(fromip);
                line = line.substring(line.indexOf(":")+1);
                String fromport = line.substring(0,line.indexOf(" "));
                statement.append("?,");
                values.add(fromport);
            } else {
                fromip = line.substring(0,line.indexOf(" "));
                statement.append("?,")
                        .append("NULL,");
                values.add(fromip);
            }
            // Both branches leave the source port or address at the front, so one cut past the
            // next space reaches the destination.
            line = line.substring(line.indexOf(" ")+1);
            String toip = null;
            if(line.indexOf(":") > -1) {
                toip = line.substring(0, line.indexOf(":"));
                statement.append("?,");
                values.add(toip);
                line = line.substring(line.indexOf(":") + 1);
                String toport = line.substring(0, line.indexOf(" "));
                statement.append("?,");
                values.add(toport);
            } else {
                toip = line.substring(0, line.indexOf(" "));
                statement.append("?,")
                        .append("NULL,");
                values.add(toip);
            }
            line = line.substring(line.indexOf(" ")+1);
            String direction = line.substring(0,line.indexOf(" "));
            statement.append("?,");
            values.add(direction);
            // Everything after "via " becomes the interface, "em0" in the example; the direction
            // is "in".
            String inter = line.substring(line.indexOf("via ")+4);
            statement.append("?)");
            values.add(inter);
            PreparedStatement s = connection.prepareStatement(statement.toString());
            // JDBC parameters are 1-based, hence i+1; every value is bound as a string.
            for(int i = 0; i < values.size(); i++) s.setString(i+1, values.get(i));
            s.executeUpdate();
            s.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return CONSUMED;
    }
    /**
     * Prints an error and returns if RDBMSConnect.close throws, otherwise reports the connection
     * as closed.
     */
    public void exit() {
        try {
            RDBMSConnect.close("sec",this);
        } catch(SQLException e) {
            System.out.println(new StringBuilder("IpfwTailLogFilter: Error closing connection: ")
                    .append(e.getMessage()).toString());
            return;
        }
        System.out.println("IpfwTailLogFilter: Connection closed.");
    }
}
