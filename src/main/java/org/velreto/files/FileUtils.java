/*
 * Locates classes by name across the current class path, the boot class path and the archives in
 * the extension directories. It asks the shared GestaltLoader first and falls back to a Search
 * over one joined path string. init builds a one-time list of the startup path entries. newPath
 * and findClass both end in searchPath, which wraps a Search and turns any thrown error into null.
 * It also turns file paths into dotted package names and recognises archives by file suffix.
 */
package org.velreto.files;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.GestaltLoader;
import org.velreto.psuedoGestalt.context.RunnerContext;

public class FileUtils {
    /**
     * Single loader shared by every static method here; the context-name overloads pass straight
     * through to it.
     */
    private static final GestaltLoader loader =
    GestaltLoader.getInstance();

    /**
     * Class path seen on the first init call, also published under the java.class.path.old
     * property.
     */
    private static String initCPath = null;
    
    static final String pSep = System.getProperty("path.separator");
    static final String fs = System.getProperty("file.separator");

    /**
     * Startup path entries, filled once by init; null means init has not yet run, which the
     * four-argument newPath checks before searching.
     */
    protected static Vector<String> original = null;

    static boolean debug = false;
    /**
     * Set only from the app.verbose property in the four-argument newPath; when true the
     * six-argument newPath prints each request.
     */
    static boolean verbose = false;

    private static final LoggerInterface logger = Logger.getInstance("root.org.utils.search"); 

    public static void init() {
        // The guard makes init run once; later calls keep the first snapshot even if the class
        // path property changes.
        if (original != null) return;
        initCPath = System.getProperty("java.class.path");
        GestaltEnv.addSysProp("java.class.path.old",initCPath);
        StringBuffer init = new StringBuffer(initCPath);
        String sep = GestaltEnv.pathSep();
        String boot = System.getProperty("sun.boot.class.path");
        if (boot != null) {
            // The boot path is appended only if it is not already a substring of the class path,
            // so it is not listed twice.
            if (initCPath.indexOf(boot)==-1) {
                init.append(sep).append(boot);
            }
        }
        String ext = getExtDirs();
        if (ext != null) init.append(sep).append(ext);
        original = new Vector<String>();
        // StringTokenizer drops empty segments, so "a::b" on a colon-separated system yields two
        // entries.
        parsePath(init.toString(), original);
    }

    /**
     * Joins every archive from listExtDirs with the path separator, e.g. {"/x/a.jar", "/x/b.jar"}
     * becomes "/x/a.jar:/x/b.jar" where the separator is a colon; returns null when there are
     * none, which callers test before appending.
     */
    public static String getExtDirs() {
        String[] exts = listExtDirs();
        if (exts == null || exts.length == 0) { 
            return null; 
        }
        StringBuffer archives = new StringBuffer(exts[0]);
        if (exts.length > 1) {
            for (int i=1; i<exts.length; i++) {
                archives.append(pSep).append(exts[i]);
            }
        }
        return archives.toString();
    }

    /**
     * Expands each directory named in java.ext.dirs into the full paths of the entries it lists,
     * skipping directories that do not exist; returns null only when the property is unset, and an
     * empty array when nothing was found.
     */
    public static String[] listExtDirs() {
        String path = System.getProperty("java.ext.dirs");
        if (path == null) return null;
        String[] paths;
        // With no separator in the value the whole string is one directory, so tokenising is
        // skipped.
        if (path.indexOf(pSep) != -1) {
            int i = 0;
            StringTokenizer t = new StringTokenizer(path,pSep);
            paths = new String[t.countTokens()];
            while (t.hasMoreElements()) {
                paths[i++] = (String)t.nextElement();
            }
        } else paths = new String[]{ path };

        File extdirs;
        Vector<String> v = new Vector<String>();
        for (int i=0; i<paths.length; i++) {
            extdirs = new File(paths[i]);
            if (extdirs.exists()) {
                String[] files = extdirs.list();
                for (int j=0; j<files.length; j++) {
                    v.addElement(paths[i] + fs + files[j]);
                }
            }
        }
        String[] fullpaths = new String[v.size()];
        for (int i=0; i<v.size(); i++) {
            fullpaths[i] = v.elementAt(i);
        }
        return fullpaths;
    }

    // context name and class name
    public static Class<?> getLoaded(String contextname,String classname) {
        return (Class<?>)loader.getLoaded(contextname,classname);
    }
    /**
     * Resolves against whatever context GestaltLoader currently reports as current.
     */
    public static Class<?> getLoaded(String classname) {
        return getLoaded(GestaltLoader.getCurrentContext(),classname);
    }

    // Context name and class name
    public static Class<?> fileFromClasspath(String contextName,String classname) throws ClassNotFoundException {
        return loader.fileFromClasspath(contextName,classname);
    }

    public static void setContext(String name) {loader.setContext(name);}
    public static void setContext(String name,String path) { loader.setContext(name,path); }

    public static int pathSize(Vector<String> pPaths) { return pPaths.size(); }

    /**
     * Appends rather than replaces, so entries accumulate in v across calls.
     */
    public static void parsePath(String s,Vector<String> v) {
        StringTokenizer t = new StringTokenizer(s,pSep);
        while (t.hasMoreElements()) {
            v.addElement((String)t.nextElement());
        }
    }

    // class or interface name, return anything OK
    public static Class<?> findClass(String name,boolean all) {
        return findClass(GestaltLoader.getCurrentContext(),name,all);
    }

    // Context name, class or interface name, return anything OK
    public static Class<?> findClass(String context, String name, boolean bestmatch) {
        // Only a ClassNotFoundException from the loader triggers the fallback search; bestmatch is
        // passed on as the exact flag of searchPath.
        try {
            return loader.loadClass(context,name,new Boolean(bestmatch));
        }
        catch (ClassNotFoundException e) {
        //
        // fall back to searching the class path, boot path and extension dirs
        //
            if (logger.isInfoEnabled()) logger.info("FileUtils: findClass - context "+context+" name "+name+" had class not found exception");
        String sep = GestaltEnv.pathSep();
        // The fallback string is, in search order, the current class path, the current directory,
        // the boot path and then the extension archives.
        StringBuffer paths = new StringBuffer(GestaltEnv.currCPath()).append(sep).append(GestaltEnv.currDir());
        logger.info("FileUtils: find class paths initial = "+paths.toString());
        String boot = System.getProperty("sun.boot.class.path");
        if (boot != null) paths.append(sep).append(boot);
        String ext = getExtDirs();
         if (ext != null) paths.append(sep).append(ext);
        logger.info("FileUtils: find class paths final = "+paths.toString());
        // The fallback loads the class, excludes nothing and looks for classes rather than
        // resources; the result is cast to Class.
        return (Class<?>) searchPath(paths.toString(),loader.getContext(context),name,true,new Vector<String>(),false,bestmatch); 
        }
    }

    public static Object newPath(RunnerContext context, String className, boolean load, boolean bestmatch) {
        // app.verbose equal to "true" turns verbose on, any other value turns it off, and an
        // absent property leaves the previous setting.
        String setVerbose = System.getProperty("app.verbose");
        if (setVerbose != null) {
            if (setVerbose.equals("true")) {
                verbose = true;
            } else {
                verbose = false;
            }
        }
        if (original == null) init();
        // Snapshot of the class path, used only for the log line when nothing is found.
        StringBuffer curr = new StringBuffer(GestaltEnv.currCPath());
        // a short name is found on the whole class path, the startup entries too
        Object o = newPath(context, className, load, new Vector<String>(), false, bestmatch);
        if (o == null) {
            logger.info("FileUtils: new path initial "+curr.toString());
        }
        return o;
    }

    public static Object newPath(RunnerContext context, String className, boolean load, Vector<String> exclude) {
        return newPath(context,className,load,exclude,false,false);
    }

    public static Object newPath(RunnerContext context, String className, boolean load, Vector<String> exclude, boolean resource, boolean bestmatch) {
        if (verbose) System.out.println("FileUtils: newPath("+className+","+load+","+exclude+")");
        // Search order is current class path, extension archives, then boot path; the first
        // non-null result wins and later paths are not searched.
        String cpath = GestaltEnv.currCPath();
        Object o = searchPath(cpath,context,className,load,exclude,resource,bestmatch);
        if (o != null) { return o; }
        String ext = getExtDirs();
        if (ext != null) { o = searchPath(ext,context,className,load,exclude,resource,bestmatch); if (o != null) return o; }
        String boot=System.getProperty("sun.boot.class.path");
        if ( boot != null )
            o = searchPath(boot,context,className,load,exclude,resource, bestmatch); //System bootstrap library
        return o;
    }
     
    /**
     * Runs one Search with verbose off; any Throwable, an Error included, is printed and reported
     * as null, so callers see failure and not-found alike.
     */
    public static Object searchPath(String cpath,RunnerContext context,String cName,boolean load,Vector<String> exclude,boolean resource,boolean exact) {
        try {
            Search search = new Search(cpath,context,cName,load,exclude,resource,exact,false);
            Object result = search.find();
            if (result == null && logger.isInfoEnabled()) logger.info("FileUtils: searching for "+cName+" in "+cpath);
            if (logger.isDebugEnabled()) logger.debug("FileUtils: searchPath returning "+result+" for "+cName);
            return result;
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
        return null;
    }

    /**
     * Case-insensitive suffix test, so "LIB.JAR" counts as an archive; only the name is checked,
     * not the content.
     */
    public static boolean isZip(String path) { 
        if ((path.toLowerCase().endsWith(".zip") || path.toLowerCase().endsWith(".jar") || 
             path.toLowerCase().endsWith(".jxe") || path.toLowerCase().endsWith(".jax") ) ) return true;
        return false;
    }

    public static String transp2p(String path) {
        // Where the native separator is not a slash, both it and the slash split the path, so
        // mixed separators are handled.
        String delim = fs; if (!delim.equals("/")) delim += "/"; // swap for all file separators
        StringTokenizer p2ptok = new StringTokenizer(path,delim);
        // An input with no tokens, such as an empty string, makes the first nextToken throw
        // NoSuchElementException.
        int num_p2p = p2ptok.countTokens();
        StringBuffer packout = new StringBuffer(p2ptok.nextToken());
        --num_p2p;
        // Remaining tokens are joined with dots, and a leading or doubled separator yields no
        // empty token, so "/org/velreto/files/Search.class" becomes
        // "org.velreto.files.Search.class".
        for (int i=0; i<num_p2p; i++) {
            packout.append(".").append(p2ptok.nextToken());
        }
        String pkgout = packout.toString();
        // Strips the trailing .class, giving "org.velreto.files.Search" in the example above.
        if (pkgout.endsWith(".class")) pkgout = pkgout.substring(0,pkgout.lastIndexOf(".class"));
        return pkgout;    
    }

    /**
     * Both remaining methods always throw NullPointerException, naming the replacement in the
     * message.
     */
    public static String getFullPath(String path) {
        throw new NullPointerException("OBSOLETE: Use -> file.FFSFileUtils.getFullPath");
    }
    public static File fullPath(String path) {
        throw new NullPointerException("OBSOLETE: Use -> String file.FFSFileUtils.fullPath");
    }

}
