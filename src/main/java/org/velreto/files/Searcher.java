/*
 * Searches one class path element, either a zip-type archive or a directory tree, for a class, a
 * resource or a wildcard pattern, and can require the class to have a public static void main
 * method. A caller sets up a query with find(Search, ...). If the searcher was started as a
 * thread, that call wakes run(), which searches through find() and reports to Search.complete;
 * otherwise the caller must invoke find() itself. Matches go to result, a single name or path, or
 * to listResult for wildcard hits, and are read through getResult. The matched file or entry is
 * recorded on the RunnerContext, and the done flag lets a search be abandoned between entries.
 */
package org.velreto.files;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.velreto.classes.ClassFile;
import org.velreto.classes.MethodInfo;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.context.RunnerContext;
import org.velreto.strings.PatternMatcher;

public class Searcher extends Thread 
{
    /**
     * The Search to notify when a threaded pass finishes; each find(...) call replaces it.
     */
    Search search = null;
    /**
     * Counter of constructed searchers, used to number thread names.
     */
    static int searches = 0;

    /**
     * load requires a main method and resource treats the name as a resource path. exact demands
     * the exact name, ziptype is fixed by the constructor and packaged marks a dotted class name.
     * done abandons a pass, and asked is the wake-up signal guarded by this object's monitor.
     */
    private boolean load = false, resource = false, exact = false,
        threaded = false, ziptype = false, packaged = false,done = false, asked = false;

    /**
     * A single class parser that every hasMain call reuses.
     */
    ClassFile cf = new ClassFile();

    /**
     * The directory under fName that walkDir is currently listing; it is empty at the root, and
     * its segments are joined by the platform separator.
     */
    String packDelta = "";
    RunnerContext context;
    /**
     * cName is the simple name searched for, fullName is the name as given to find(...), and
     * result is the last accepted match.
     */
    String fName,cName,fullName,result = null;
    ArrayList<String> listResult = null;
    boolean term = false;

    static final String fs = System.getProperty("file.separator");
    private static final LoggerInterface logger = 
	Logger.getInstance("root.org.utils.search");

    public Searcher (String fn) {
	fName = fn;
	// The archive type is decided once from the extension, ignoring case, so "lib.JAR" is searched
	// as a zip. The first searcher's thread is named "Searcher - [1] lib.JAR".
	String flc = fn.toLowerCase();
	if (flc.endsWith(".zip") || flc.endsWith(".jax") || 
	    flc.endsWith(".jar") || flc.endsWith(".jxe") )
	    ziptype = true;
	setName(new String("Searcher - [" + ++ searches + "] " +  fn));
    }

    public void start () {
	// Marks the searcher as threaded, so find(...) signals run() instead of leaving the caller to
	// call find().
	threaded =true;
	super.start();
    }

    public void run () {
	// Each pass clears old results, searches, reports and then waits for the next find(...) call.
	// A pass runs only once cName is set, so a thread started before any query goes straight to
	// waiting.
	while (!term) {
	    try {
		if (cName != null) {
		    // Captured before searching, so completion goes to the Search that was current when
		    // the pass began, even if find(...) replaces the field meanwhile.
		    Search srch = search;
		    result = null;
		    listResult = null;
		    find();
		    srch.complete(this);
		}
		block();
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}
    }

    public synchronized void block () {
	try {
	    while (!asked) wait();
	    asked = false;
	} catch (InterruptedException ie) {}
    }

    /** Be careful about thread synch. */ 
    public synchronized void find (Search srch,RunnerContext context,String cn,boolean ldestructive,
										 boolean resourcecheck,boolean xct) {
	search = srch; this.context = context; cName = cn; load = ldestructive; resource = resourcecheck; exact = xct; 
	// Resetting done makes a previously abandoned searcher usable again.
	fullName = cn; packaged = false; done = false;
	// Unless a resource is sought, a dotted name that is not a .properties file is split. For
	// "a.b.Main", cName becomes "Main" for entry matching, while fullName keeps "a.b.Main" for the
	// package check.
	if (!resource && cn.lastIndexOf (".") >0 && !cn.endsWith(".properties")) {
	    packaged = true;
	    cName = cn.substring (cn.lastIndexOf(".") + 1);
	}
	// asked is set under the monitor before notify, so block() still returns even if run() reaches
	// wait() after this call.
	if (threaded) {
	    asked = true;
	    notify();
	}
    }

    public void find () {
	try {
	    // Errors are logged at debug level and leave in place whatever results were set before the
	    // failure.
	    if (ziptype) 
		searchZip (context,fName,cName);
	    else 
		searchDir (context,fName,cName);
	} catch (Throwable t) {
	    logger.debug ("Searcher: find exception",t);
	}
    }

    /**
     * A wildcard query yields the list of matches; otherwise this returns the single result
     * string, or null if nothing matched.
     */
    public Object getResult () {
	    if (listResult != null) 
		return listResult;
	    else 
		return result;
    }
    
    public String getPath () {
	return fName;
    }

    public void setDone (boolean done) {
	// Abandoning prints a stack trace of the caller; searchZip and walkDir check done between
	// entries and return false.
	if (done)
	    new Exception (this + " done ").printStackTrace();
	this.done = done;
    }

    
    public boolean searchDir (RunnerContext context, String fn, String cn) throws InterruptedIOException {
	if (done) return false;
	packDelta = "";
	if (logger.isDebugEnabled())
	    logger.debug ("Searcher: searchDir - directory " + fn
			  + " class " + cn 
			  + " exact is " + exact);
	// For wildcard queries walkDir returns false, so success depends on whether any match was
	// collected.
	if (walkDir (context, fn, cn))
	    return true;
	return listResult != null;
    }

    // a directory is searched as searchZip searches a jar, packDelta is the entry's directory
    boolean walkDir (RunnerContext context, String fn, String cn) {
	String clazzname = cn + ".class";
	String inpkgname = fs + cn + ".class";
	// Lists fn joined with packDelta; a missing or unreadable directory yields null and ends this
	// branch.
	File [] files = new File (fn, packDelta).listFiles();
	if (files == null) return false;
	// Sorting by path fixes the visiting order, so the first accepted match is deterministic.
	Arrays.sort (files);
	for (File f : files) {
	    if (done) return false;
	    // zefname is the path relative to fn, comparable to a zip entry name but using the
	    // platform separator.
	    String zefname = packDelta.length() == 0 ? f.getName() : packDelta + fs + f.getName();
	    if (f.isDirectory()) {
		// Descends by extending packDelta. If the subtree fails, resetPackagePosition drops the
		// last segment again so that siblings are listed under the right directory.
		packDelta = zefname;
		if (walkDir (context, fn, cn))
		    return true;
		resetPackagePosition();
		continue;
	    }
	    // A resource, or any .properties name, matches only when the whole relative path equals
	    // the requested name.
	    if (cn.equals(zefname)
		&& (resource || zefname.endsWith (".properties"))) {
		if (dirCheck(context,f,zefname))
		    return true;
	    }
	    if ((fullName.indexOf ("*") > -1)
		|| (fullName.indexOf ("?") > -1)) {
		String shrt = FileUtils.transp2p (zefname);
		if (PatternMatcher.match (fullName,shrt) 
		    || PatternMatcher.match ("*" + fullName,shrt)) {
		    if (listResult == null)
			listResult = new ArrayList<String>();
		    listResult.add (shrt);
		}
	    } else if (zefname.equals(clazzname)
		|| (zefname.endsWith(inpkgname))){
		String pname = FileUtils.transp2p (zefname);
		// For a dotted name, the converted path must end with fullName, and with exact it must
		// equal it. The reported result is the search root fn, which overwrites the name dirCheck
		// stored.
		if (packaged && pname.endsWith (fullName)) {
		    if (dirCheck(context,f,fullName)) {
			if (!exact || pname.equals(fullName)) {
			    result = fn;
			    return true;
			}
		    }
		} else if (!packaged && dirCheck(context,f,zefname)) {
		    // An undotted name matches Main.class at any depth; exact restricts the match to the
		    // root.
		    if (!exact || zefname.equals (clazzname))
			return true;
		}
	    }
	}
	return false;
    }

    boolean dirCheck (RunnerContext context, File f, String cn) {
	// When load is set, a class file without main is rejected and the search continues.
	if (load && !hasMain(f)) {
	    if (logger.isInfoEnabled())
		logger.info ("Searcher: dirCheck - Class " + cn + " had no main method");
	    return false;
	}
	result = cn;
	if (context != null)
	    context.setFilePath (f.getPath());
	return true;
    }

    void resetPackagePosition () {
	// Drops the last path segment: "a/b" becomes "a", and "a" becomes empty because it has no
	// separator.
	if (packDelta.lastIndexOf(fs) < 1)
	    packDelta = "";
	else
	    packDelta = packDelta.substring (0,packDelta.lastIndexOf(fs));
    }


    public synchronized boolean searchZip (RunnerContext context, String fn, String cn) {
	ZipFile zf = null;
	String clazzname = cn + ".class";
	// Zip entry names use '/', unlike the directory walk.
	String inpkgname = "/" + cn + ".class";
	if (logger.isDebugEnabled())
	    logger.debug ("Searcher: searchZip - file name " + fn
			  + " class " + cn 
			  + " exact is " + exact);
	try {
	    if (!new File (fn).exists()) {
		System.out.println (new File(fn).getAbsolutePath() + " does not exist");
		return false;
	    }
	    zf = new ZipFile (fn);
	    Enumeration<? extends ZipEntry> zl = zf.entries();
	    while (zl.hasMoreElements()) {
		// Each early return closes the archive itself, because there is no finally block.
		if (done) {
		    zf.close();
		    return false;
		}
		ZipEntry ze = zl.nextElement();
		if (ze.isDirectory()) continue;
		String zefname = ze.getName();
		if (cn.equals(zefname)
		    && (resource || zefname.endsWith (".properties"))) {
		    if (zipCheck(context,fn,zf, ze, zefname)) {
			zf.close();
			return true;
		    }
		}
		// wildcard names collect every matching entry
		if ((fullName.indexOf ("*") > -1)
		    || (fullName.indexOf ("?") > -1)) {
		    String shrt = FileUtils.transp2p (zefname);
		    if (PatternMatcher.match (fullName,shrt) 
			|| PatternMatcher.match ("*" + fullName,shrt)) {
			if (listResult == null)
			    listResult = new ArrayList<String>();
			listResult.add (shrt);
		    }
		} else if (zefname.equals(clazzname)
		    || (zefname.endsWith(inpkgname))){
		    String pname = FileUtils.transp2p (zefname);
		    if (packaged && pname.endsWith (fullName)) {
			if (zipCheck(context,fn,zf,ze, fullName)) {
			    if (!exact || pname.equals(fullName)) {
				zf.close();
				// As in walkDir, a packaged match reports the archive path as result.
				result = fn;
				return true;
			    }
			}
		    } else if (!packaged && zipCheck(context,fn,zf,ze, zefname)) {
			if (!exact || zefname.equals (clazzname)) {
			    zf.close();
			    return true;
			}
		    }
		}
	    }
	    zf.close();
	} catch (Exception iox ) {
	    logger.debug ("Searcher: searchZip - Exception: file "
			  + fn + " for class "
			  + cn,iox);
	    if (logger.isDebugEnabled()) 
		iox.printStackTrace();
	    try {
		if (zf != null) zf.close();
	    } catch (Exception x1) {}
	}
	if (listResult != null) 
	    return true;
	else 
	    return false;
    }

    boolean zipCheck (RunnerContext context,String fn,ZipFile zipf, ZipEntry ze, String cn) {
	if (logger.isDebugEnabled())
	    logger.debug ("Searcher: zipCheck - context " + context
			  + " filename " + fn
			  + " class name " + cn
			  + " load " + load);
	// Without load, an entry is accepted unread; the context, when present, records the archive
	// and the entry.
	if (!load) {
	    result = cn;
	    if (context == null) return true;
	    context.setZipFile (fn);
	    context.setZipEntry (ze);
	    return true;
	}
	// With load, the entry is parsed and accepted only if it declares main.
	if (hasMain(zipf, ze)) {
	    if (logger.isInfoEnabled())
		logger.info ("Searcher: zipCheck - Class " + cn + " success");
	    result = cn;
	    context.setZipFile (fn);
	    context.setZipEntry (ze);
	    return true;
	}
	if (logger.isInfoEnabled())
	    logger.info ("Searcher: zipCheck - Class " + cn + " had no main method");
	return false;
    }

    public boolean hasMain (File f) {
	try (InputStream input = new FileInputStream (f)) {
	    // A method counts only if its MethodInfo text equals the exact string below; exceptions
	    // print a trace and give false.
	    if (cf.read (input)) {
		MethodInfo [] methods = cf.getMethods();
		for (int i = 0; i < methods.length; i ++) {
		    if (methods[i].toString().equals
			("public static void main(java.lang.String a[]);"))
			return true;
		}
	    }
	} catch (Throwable t) {
	    t.printStackTrace();
	}
	return false;
    }

    public boolean hasMain (ZipFile zf, ZipEntry ze) {
	try {
	    DataInputStream dis = new DataInputStream (zf.getInputStream (ze));
	    // The whole entry is read into memory, sized from the entry's recorded size, before
	    // parsing.
	    byte [] uncompressed = new byte [ (int) ze.getSize()];
	    dis.readFully(uncompressed);
	    InputStream input = new ByteArrayInputStream (uncompressed);
	    if (cf.read (input)) {
		MethodInfo [] methods = cf.getMethods();
		for (int i = 0; i < methods.length; i ++) {
		    if (methods[i].toString().equals
			("public static void main(java.lang.String a[]);")) {
			input.close();
			return true;
		    }
		}
		return false;
	    } else {
		System.out.println ("failed to read input stream for " + ze.getName());
	    }
	} catch (Throwable t) {
	    t.printStackTrace();
	}
	return false;
    }


}
