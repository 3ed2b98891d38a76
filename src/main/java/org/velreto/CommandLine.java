/*
 * Keeps one shared driver that starts the command environment and tracks open consoles and command
 * servers. main creates the driver, registers the server from LocalSend under its own name, makes
 * the console that server activates the current one, and marks the configuration active. Later
 * console lookups return that current console. Each new console goes into the shared consoles
 * table and is then cross-listed in the window menus, so the consoles' menus name one another.
 */
package org.velreto;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.velreto.cmdIO.CmdConsole;
import org.velreto.cmdIO.CmdJConsole;
import org.velreto.common.Configuration;
import org.velreto.common.Initializer;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.GUIProvider;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.MenuInterface;
import org.velreto.widgets.MenuItemInterface;
import org.renvatec.LocalSend;

public class CommandLine extends GUIProvider {

    /**
     * Lazily created singleton; main, getInstance, getConsole and getServer each create and init
     * it on first use.
     */
    private static CommandLine driver = null;
    public static final String SWING_CONSOLE = "SWING_CONSOLE";
    public static final String AWT_CONSOLE = "AWT_CONSOLE";
    /**
     * Assigned in main from the activated server; every getConsole variant returns it, so it stays
     * null until main has run.
     */
    static ConsoleInterface current;
    /**
     * Maps each open console to the server name it was opened for; the console keys drive both
     * menu-building methods.
     */
    static Hashtable<ConsoleInterface,String> consoles;
    Hashtable<String,CommandServer> servers = new Hashtable<String,CommandServer>();

    static Logger logger = Logger.getLogger("root.org.cmd");
    /**
     * Once true, init no longer reads the cmdlog.verbose system property, so an explicit setting
     * made before startup wins.
     */
    static boolean verboseSet = false;
    static boolean logVerbose = false;
    boolean logmonitor = false;
    static int consolecnt = 0;
    boolean debug = false;

    TailLogger console_logger = null;
    TailLogger system_logger = null;

    public static void main(String[] args) {

        try {
            // A second call to main does nothing once the driver exists.
            if(driver == null) {
                driver = new CommandLine();
                driver.init();
                CommandServer server = LocalSend.getInstance();
                driver.servers.put(server.getServerName(),server);
                // The server must be stored before activation so getServer can find it by name
                // from then on.
                current = server.activate();
                Configuration.setStatus(Configuration.ACTIVE);

                // The ready signal is sent through reflection, so the class is only loaded when
                // running on Mac OS X.
                if(System.getProperty("os.name").equals("Mac OS X")) {
                // Tell the OS X application wrapper we are ready
                    GestaltReflection.invoke("us.ixtaro.osx.OSXApplication","setReady",new Class[] {Boolean.TYPE},new Object[]{Boolean.valueOf(true)});

                }
                Initializer.getScheduler();
            }
        } catch(Throwable tossed) {
            // Any startup failure, errors included, is printed and main then returns normally.
            tossed.printStackTrace();
        }
    }

    public static CommandLine getInstance() {
        if(driver == null){
            driver = new CommandLine();
            driver.init();
        }
        return driver;
    }

    public ConsoleInterface newConsole(String cname, String server) {
        return newConsole(cname,server,false);
    }

    /**
     * A title such as "CommandConsole - Untitled 0 [local]" comes from the running count and the
     * server name; the count goes up on every call.
     */
    public ConsoleInterface newConsole(String cname, String server, boolean loginreqd) {
        String title = new StringBuffer("CommandConsole - Untitled ").append(consolecnt++).append(" [").append(server).append("]").toString();
        // Only the exact name of the AWT console class picks it; any other name, including an
        // unknown one, gives the Swing console.
        ConsoleInterface console = cname.equals("org.velreto.cmdIO.CmdConsole") ? new CmdConsole(title, server, loginreqd) : new CmdJConsole(title, server,loginreqd);
        // Registering first matters: addWindows returns early on an empty table, and both menu
        // passes walk this table.
        consoles.put(console, server);
        addWindows(console);
        // A null old title means nothing is removed; the new title is only added to the other
        // consoles' window menus.
        addWindow(null, console);
        return console;
    }

    /**
     * Rebuilds the given console's window menu: Back, Display, a separator, then one item per
     * other registered console. All items report to the console itself as ActionListener, so every
     * console type must implement it.
     */
    public void addWindows(ConsoleInterface console) {
        MenuItemInterface display = console.newMenuItem("Display");
        MenuItemInterface text = console.newMenuItem("Text");

        if(consoles.size() == 0) {
            logger.log(Level.FINE,"CommandLine: addWindows returning on none");
            return;
        }
        Enumeration<ConsoleInterface> keys = consoles.keys();
        logger.log(Level.FINE,  new StringBuilder("CommandLine: addWindows in consoles size(")
                .append(consoles.size()).append(")").toString());
        MenuBarInterface ours = console.getMenuBarInterface();
        // Index 5 in the menu bar is taken to be the window menu; both menu methods rely on that
        // position.
        MenuInterface ourWindows = ours.getMenuInterface(5);
        ourWindows.removeAll();
        MenuItemInterface back = console.newMenuItem("Back");
        back.addActionListener((ActionListener)console);
        ourWindows.add(back);
        ourWindows.add(display);
        display.addActionListener((ActionListener)console);
        text.addActionListener((ActionListener)console);
        ourWindows.insertSeparator(2);

        while(keys.hasMoreElements()) {
            ConsoleInterface thisConsole = keys.nextElement();
            // Consoles are matched by title, so any console sharing this console's title is also
            // left out.
            if(thisConsole.getTitle().equals(console.getTitle())) continue;
            MenuItemInterface mi = console.newMenuItem(thisConsole.getTitle());
            mi.addActionListener((ActionListener)console);
            ourWindows.add(mi);
        }
    }
    /**
     * Updates every registered console's window menu after a console appears or is renamed. With a
     * non-null old title, the first item carrying that label is removed before the new title is
     * added. The console whose title equals the new title gets no entry for itself.
     */
    public void addWindow(String oldTitle, ConsoleInterface console) {
        String title =(console.getTitle());
        Enumeration<ConsoleInterface> keys = consoles.keys();
        logger.log(Level.FINE,  new StringBuilder("javacWrapDriver: addWindow in wrappers size(")
                .append(consoles.size()).append(")").toString());
        while(keys.hasMoreElements()) {
            ConsoleInterface thisConsole = keys.nextElement();
            MenuBarInterface current = thisConsole.getMenuBarInterface();
            MenuInterface windows = current.getMenuInterface(5);
            if(oldTitle != null) {
                // The item count is read once, but the loop stops right after the first removal,
                // so the shrinking menu never shifts an index it still visits.
                int cnt = windows.getItemCount();
                for(int i=0;i<cnt;i++) {
                    MenuItemInterface mi = windows.getItemInterface(i);
                    if(mi != null && mi.getLabel().equals(oldTitle)) {
                        windows.remove(i);
                        break;
                    }
                }
                windows.removeItemInterface(thisConsole.newMenuItem(oldTitle));
            }
            if(thisConsole.getTitle().equals(title)) {
                continue;
            }
            MenuItemInterface mi = thisConsole.newMenuItem(title);
            mi.addActionListener((ActionListener)thisConsole);
            windows.add(mi);
        }
    }

    /**
     * Replaces the static consoles table, so calling init again forgets every console registered
     * before.
     */
    public void init() {
        GestaltEnv.saveSysStreams();
        consoles = new Hashtable<ConsoleInterface,String>();
        if(!verboseSet) {
            String logopt = System.getProperty("cmdlog.verbose");
            if(logopt != null) {
                // Boolean.valueOf is true only for "true" in any letter case; every other value
                // sets verbose logging off.
                logVerbose = Boolean.valueOf(logopt);
            }
        }
    }
    /**
     * The type argument is not used; this always returns the current console.
     */
    static public ConsoleInterface getConsole(int constype) {
        return current;
    }

    static public CommandServer getServer(String server) {
        if(driver == null) getInstance();
        // A null name fails here with a NullPointerException; an unknown name returns null from
        // the map.
        if( server.equals("test") ) {
            throw new IllegalStateException("trying for test server");
        }
        return driver.servers.get(server);
    }

    /**
     * Forwards the arguments to the current console, so it relies on main having set one.
     */
    static public void callback(String args[]) {
        getConsole().callback(args);
    }

    static public ConsoleInterface getConsole() {
        if(driver == null) {
            driver = new CommandLine();
            System.out.println(new StringBuilder("CommandLine: driver is ").append(driver).toString());
            driver.init();
        }
        return current;
    }

    /**
     * Marks verbose as set before any init runs, so the system property cannot override the flag
     * passed here.
     */
    static public ConsoleInterface getConsole(boolean verbose) {
        logVerbose = verbose;
        verboseSet = true;
        return getConsole();
    }

    static public void setLogVerbose(boolean verbose) {
        verboseSet = true;
        logVerbose = verbose;
    }

    static public boolean getLogVerbose() {
        return logVerbose;
    }
}
