/*
 * Caches one JDBC connection per database name in a static table. getConnection returns the cached
 * entry or starts a new RDBMSConnect thread and blocks on its monitor until run calls notify. run
 * asks for login details in a Swing dialog, builds a MySQL URL for localhost, fills the properties
 * the driver reports as required (prompting on the console for unknown ones) and opens the
 * connection. Each handled failure notifies with connection still null, and nothing is cached for
 * that database.
 */
package org.velreto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Keeps one connection per database name. A new connection is opened
 * on its own thread after asking the user for the login details.
 */

public class RDBMSConnect extends Thread implements Runnable {

    /**
     * Written by the connecting thread and read by getConnection once wait returns.
     */
    private Connection connection = null;
    static BufferedReader input = new BufferedReader(new
        InputStreamReader(System.in));
    static Hashtable<String, Connection> connected_dbs = new Hashtable<String, Connection>();
    private final String db;
    boolean connected = false;

    private RDBMSConnect(String db) {
        this.db = db;
    }

    /**
     * returns the cached connection for the database, or opens a new one
     * and waits until the connecting thread is done.
     * 
     * @param db
     *            the database name
     * @param requestor
     *            the Object invoking the method
     * @return Connection, or null if no connection could be made
     */

    public static Connection getConnection(String db, Object requestor) {
        Connection conn = connected_dbs.get(db);
        if(conn != null) {
            return conn;
        }
        RDBMSConnect connector = new RDBMSConnect(db);
        // Starting the thread while holding the monitor means run cannot enter its synchronized
        // notify until wait releases the lock, so the wake-up cannot be lost.
        synchronized(connector) {
            try {
                connector.start();
                connector.wait();
            } catch(InterruptedException iex) {
                iex.printStackTrace();
            }
        }
        // Only successful connections are cached, so a failed database is retried on the next
        // call.
        if(connector.connection != null) {
            connected_dbs.put(db,connector.connection);
        }
        return connector.connection;
    }

    public void run() {
        Properties props = new Properties();
        String user = null;
        String pw = null;
        String url = new StringBuffer("jdbc:mysql://localhost/").append(db).append("?user=")
        .append(System.getProperty("user.name")).toString();
        final RDBMSPasswordDlog login = new RDBMSPasswordDlog(new JFrame(),url);
        try {
            // invokeAndWait runs setVisible on the event thread and blocks this thread until it
            // returns, so the dialog's values are read only afterwards.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    login.setVisible(true);
                }
            });
        } catch(InterruptedException iex) {
            iex.printStackTrace();
        } catch(InvocationTargetException ite) {
            ite.getTargetException().printStackTrace();
        }

        user = login.getUser();
        pw = login.getPassword();
        url = login.getURL();
        // Names the MySQL driver class for DriverManager to load when no driver list was
        // configured.
        if(System.getProperty("jdbc.drivers") == null) {
            System.setProperty("jdbc.drivers", "com.mysql.jdbc.Driver");
        }
        DriverPropertyInfo required[] = null;
        Driver driver;
        try {
            // getDriver throws when no registered driver accepts the URL; the caller is woken with
            // a null connection.
            driver = DriverManager.getDriver(url);
        } catch (SQLException e) {
            System.out.println("RDBMSConnect: no jdbc driver seems to be available");
            synchronized(this) {
                notify();
            }
            return;
        }
        try {
            // Asks the driver which properties it needs, given the still-empty props.
            required = driver.getPropertyInfo(url, props);
        } catch (SQLException e) {
            e.printStackTrace();
            synchronized(this) {
                notify();
            }
            return;
        }
        try {
            // Required HOST is forced to localhost, user and password come from the dialog,
            // anything else is asked on the console; if the driver lists nothing, user and
            // password are still supplied.
            if(required.length >= 1) {
                for(int i = 0; i < required.length; i++) {
                    if(required[i].required) {
                        if(required[i].name.equalsIgnoreCase("HOST")) {
                            props.put(required[i].name,"localhost");
                        } else
                        if(required[i].name.equals("user")) {
                            props.put("user",user);
                        } else
                        if(required[i].name.equals("password")) {
                            props.put("password",pw);
                        } else {
                            props.put(required[i].name,prompt(required[i].name + ": "));
                        }
                    }
                }
            } else {
            	props.put("user", user);
            	props.put("password", pw);
            }
        } catch (IOException e) {
            pw = null;
            System.err.println("RDBMSConnect: Unable to read property info.");
            synchronized(this) {
                notify();
            }
            return;
        }
        // Drops the local reference to the password once props holds it.
        pw = null;
        try {
            connection = DriverManager.getConnection(url, props);
        } catch (SQLException e) {
            e.printStackTrace();
            System.err.println("RDBMSConnect: Unable to connect to the database.");
            synchronized(this) {
                notify();
            }
            return;
        }
        connected = true;
        System.out.println(new StringBuilder("RDBMSConnect: ").append(db).append(" connected")
                .toString());
        synchronized(this) {
            notify();
        }
    }

    /**
     * Prints the label and rereads stdin until a non-blank reply arrives, returning it trimmed.
     */
    private String prompt(String prop) throws IOException {
        String tmp = "";
        while (tmp.length() < 1) {
            System.out.print(prop);
            tmp = input.readLine().trim();
        }
        return tmp;
    }

    public static void close(String db, Object requestor) throws SQLException {
    }
}
