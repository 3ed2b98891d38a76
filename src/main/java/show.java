import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <p/>
 * show.java Display Java configuration information
 * <p/>
 * usage:
 *
 *     java show [OPTIONS]
 *
 * types of system inquiries
 *     class path
 *     java essentials ( java verion, java compiler, os )
 *     system properties
 *     current directories
 *     security providers
 *     rmi registries
 *     volumes
 *     single system properties
 */

public class show {
    static boolean cPath = false;
    static boolean props = false;
    static boolean env = false;
    static boolean where = false;
    static boolean registries = false;
    static boolean security = false;
    static boolean vols = false;
    static int pErr = 0;
    static String host = "";
    static Hashtable<String, String> ph = new Hashtable<>();

    public static void main(String args[]) {
        // The flags are static, so they are reset in case main runs more than once in the same
        // JVM.
        initVars();
        int argcnt = args.length;
        if (argcnt < 1) {    // nothing was asked for
            System.out.println("Nothing to show");
            sayOptions();
            return;    // bail
        }

        // crunch through the command line
        for (int i = 0; i < argcnt; i++) {
            // check to see if you really wanted to see something else
            if (args[i].toLowerCase().equals("classpath")) {
                cPath = true;
            } else if (args[i].toLowerCase().equals("properties")) {
                props = true;
            } else if (args[i].toLowerCase().equals("env")) {
                env = true;
            } else if (args[i].toLowerCase().equals("where")) {
                where = true;
            } else if (args[i].toLowerCase().equals("registries")) {
                registries = true;
            } else if (args[i].toLowerCase().equals("security")) {
                security = true;
            } else if (args[i].toLowerCase().equals("vols")) {
                vols = true;
            } else if (args[i].equals("?")) {
                sayOptions();
            } else if (args[i].startsWith("--")) {
                gnuType(args[i]);
            } else if (args[i].startsWith("-")) {
                unixType(args[i]);
            } else {
                // Any other word is looked up as a case-sensitive system property name. A missing
                // property counts as an error.
                String prop = System.getProperty(args[i]);
                if (prop == null) {
                    pErr++;
                } else {
                    ph.put(args[i], args[i] + ": " + prop);
                }
            }

            // The check runs after every argument, so the first unknown one stops parsing before
            // any output. The one exception: once "registries" has been seen, a single unresolved
            // argument becomes the host. "registries" must therefore come before the host name.
            if (pErr > 0) {  // if pErr has risen soomething has gone wrong
                // unless we're looking at a registry
                // ( if a target is specified then if
                // pErr == 1 ) we hav to be looking for a
                // registry
                if (registries && pErr == 1 && host.equals("")) {
                    // The argument failed as a property name, so it is taken as the registry host
                    // and the error count is cleared.
                    host = args[i];          // its probably safe to assume
                    pErr = 0;
                } else {
                    System.out.println("Unknown argument " + args[i]);
                    sayOptions();
                    return;                    //  bail
                }
            }
        }    // if get here then its time to tell the world about it
        // Sections print in this fixed order whatever order the arguments came in.
        if (props)
            saySysProps();
        if (cPath)
            sayClassPath();
        if (env)
            sayEnv();
        if (registries)
            sayRegistry();
        if (security)
            saySecurity();
        if (vols)
            sayVols();
        if (where)
            sayWhere();
        if (!ph.isEmpty()) {    // system props queried are here
            // Hashtable enumeration does not follow insertion order. A property named twice is
            // keyed once and printed once.
            Enumeration<String> plist = ph.elements();
            while (plist.hasMoreElements()) {
                System.out.println(plist.nextElement());
            }
        }
    }

    /**
     * reset the static vars before each run
     */
    private static void initVars() {
        cPath  = false;
        props  = false;
        env  = false;
        where  = false;
        security  = false;
        vols  = false;
        registries  = false;
        pErr  = 0;
        host = "";
        ph.clear();
    }


    /**
     * sayOptions alerts user how to access the various options of *show*
     */
    public static void sayOptions() {
        System.out.println("***** Options *****");
        System.out.println(" show [ vols classpath   env properties security where singleton_system_property(s)]");
        System.out.println(" switches [[-]-c   [-]-p      [-]-e [-]-w]");
        System.out.println("*****");
    }

    /**
     * In case someone sets argvs anyway they feel like it
     *
     * @param arg string from command arguments following --
     */
    public static void gnuType(String arg) {
        // Only one dash is stripped here; unixType strips the other. So "--cpe" parses like
        // "-cpe", and a long word such as "--classpath" is read letter by letter.
        unixType(arg.substring(1));
    }

    /**
     * this deconstructs any unix styled switches
     *
     * @param arg string of unix switches including the leading -
     */
    public static void unixType(String arg) {
        String parsee = arg.substring(1);
        for (int i = 0; i < parsee.length(); i++) {
            if (parsee.charAt(i) == 'c') {
                cPath = true;
                continue;
            } else if (parsee.charAt(i) == 'p') {
                props = true;
                continue;
            } else if (parsee.charAt(i) == 'e') {
                env = true;
                continue;
            } else if (parsee.charAt(i) == 'w') {
                where = true;
                continue;
            } else {
                pErr++;
                System.out.println("Unknown switch: " + parsee.charAt(i));
                // Parsing stops at the first unknown letter, but letters before it stay set. For
                // example, "-cx" sets cPath and then raises pErr to 1.
                return;
            }
        }
    }

    /**
     * sayClassPath prints all entries of the class path
     */
    public static void sayClassPath() {
        StringTokenizer defC = new StringTokenizer(System.getProperty("java.class.path"),
                System.getProperty("path.separator"));

        // The count is taken before the loop because each nextToken call consumes a token.
        int num_defC = defC.countTokens();

        System.out.println("***** Class Paths *****");
        for (int i = 0; i < num_defC; i++)
            System.out.println("     " + defC.nextToken());
        System.out.println("*****");
    }

    /**
     * saySysProps prints all system properties
     */
    public static void saySysProps() {
        System.out.println("***** System Properties *****");
        // The system properties are wrapped as defaults of a new Properties. list() includes
        // defaults and cuts values longer than 40 characters.
        final Properties props = new Properties( System.getProperties ()  );
        props.list(System.out);
        System.out.println("*****");
    }

    /**
     * sayEnv prints java version, compiler and operating system information
     */
    public static void sayEnv() {
        System.out.println("***** Current Environment *****");
        String osName = System.getProperty("os.name");
        System.out.println("Java Version: " + System.getProperty("java.version"));
        System.out.println("Java Class API: " + System.getProperty("java.class.version"));
        System.out.println("Java Compiler: " + System.getProperty("java.compiler"));
        System.out.println("Operating System: " + osName);
        System.out.println("Machine Architecture: " + System.getProperty("os.arch"));
        System.out.println("Operating System version: " + System.getProperty("os.version"));
        // Only these exact os.name values match; a longer name such as "Mac OS X" does not.
        if (osName.equals("macos") || osName.equals("Mac OS"))
            System.out.println("MRJ Version : " + System.getProperty("mrj.version"));
        System.out.println("*****");
    }

    public static void sayWhere() {
        System.out.println("***** Current Directories *****");
        System.out.println("User: (user.dir)            " + System.getProperty("user.dir"));
        System.out.println("Home: (user.home)        " + System.getProperty("user.home"));
        System.out.println("Java Home: (java.home) " + System.getProperty("java.home"));
        System.out.println("*****");
    }

    public static void saySecurity() {
        try {
        	Provider[] p = Security.getProviders();
	        for(int i=0; i<p.length; i++) {
	        	System.out.println(p[i]);
	        	// A Provider is a Properties table, so its keys are the algorithm and alias
	        	// entries it registers.
	        	Enumeration<?> e = p[i].keys();
	        	while(e.hasMoreElements()) {
	        		System.out.println("\t" + e.nextElement());
	        	}
	        }
        } catch (Exception e) {
        	System.out.println(e);
        }
    }

    public static void sayVols() {
        try {
            // The class is loaded by name, so this compiles and runs without it. Any Throwable,
            // including link errors, ends in the message below.
            Class<?> c = show.class.getClassLoader ().loadClass("macnative.jnidirect.files.Volumes");
            Method m = c.getMethod("volInfo", new Class[]{});
            m.invoke(null, new Object[]{});
        } catch (Throwable tossed) {
            System.out.println("show: sayVols native interface not available");
        }
    }

    public static void sayRegistry() {
        // With no host given, the local host's address is used.
        if (host.equals("")) {
            InetAddress inetaddr;
            try {
                inetaddr = InetAddress.getLocalHost();
                host = inetaddr.getHostAddress();
            } catch (UnknownHostException uhe) {
                System.out.println("Unknown host");
                return;
            }
        }

        // The URL has no port, so Naming uses the default registry port 1099.
        String url = "rmi://" + host + "/";
        String[] remotes;
        try {
            remotes = Naming.list(url);
            for (int i = 0; i < remotes.length; i++) {
                System.out.println(remotes[i]);
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
    }
}
