/*
 * Finds where a named class or resource lives by handing the request to Searcher objects and
 * blocking until one reports back through complete. find tries, in order, the path of the last
 * success, the locations PackageLocations remembers for the name, every pooled Searcher, and
 * finally each entry of the path string one at a time. Waits use this object's monitor: the caller
 * waits inside a synchronized method and complete notifies it. Successful Searchers are pooled by
 * path and their path is recorded for the name, so later searches start where earlier ones
 * succeeded.
 */
package org.velreto.files;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltLoader;
import org.velreto.psuedoGestalt.context.ContextUtils;
import org.velreto.psuedoGestalt.context.RunnerContext;
import org.velreto.strings.StringUtils;

////////////////////////////////////////////////////////////////////////////////
// Search

public class Search {
    static final String fs = System.getProperty("file.separator");
    static final String ps = System.getProperty("path.separator");
    String path;
    String cName;
    RunnerContext context;
    /**
     * Shared context named "search" used by loadClass; it is assigned only by the constructor, so
     * loadClass needs a Search to have been built first.
     */
    static RunnerContext loader = null;
    
    /**
     * Path where the most recent successful search by any instance found its target; cleared when
     * all workers of a search fail or when find starts its broader stages.
     */
    static String lastFound=null;

    /**
     * Searchers reused across all Search instances, keyed by the path string each covers.
     */
    private static Hashtable<String, Searcher> searcherPool = new Hashtable<String, Searcher>();
    /**
     * Searchers still working for this search, mapped to a log description; complete removes
     * failures, and an empty map means every worker has failed.
     */
    Hashtable<Searcher, String> searchers = new Hashtable<Searcher, String>();
    
    
    boolean packaged=false;
    boolean load=false;
    boolean complete=false;
    boolean resource=false;
    boolean exact=false;
    boolean verbose=false;
    /**
     * Set from the ordered.<name> property in find; it skips the last-found shortcut and wakes the
     * caller after each single failure instead of after all.
     */
    boolean ordered=false;
    /**
     * Holds both path strings and Searcher objects already tried.
     */
    Vector<Object> searched = new Vector<Object>();
    /**
     * First Searcher that produced a result; getPath and foundAsPath read from it.
     */
    Searcher result = null;
    
    Vector<String> exclude;

    private static final LoggerInterface logger = Logger
    .getInstance("root.org.utils.search");

    private static final String userdir = System.getProperty("user.dir");   
    
    public Search(String path, RunnerContext context, String cName,
    boolean load, Vector<String> exclude, boolean resource,
    boolean exact, boolean verbose) {
        
        this.path = path;
        this.context = context;
        
        this.load = load;
        this.resource = resource;
        this.exact = exact;
        this.verbose = verbose;
        this.exclude = exclude;
        this.cName = cName;
        if (verbose) System.out.println("Search for "+cName);    
        if (loader == null) {
            loader = GestaltLoader.getInstance().getContext("search");
        }
        
    }

    public Search(String path, RunnerContext context, String cName,
    boolean load, Vector<String> exclude, boolean resource
    ) {
        this(path, context, cName, load, exclude, resource,false,false);
    }

    public Object getFound() {
        return getFound(this.result);
    }

    public String getPath() {
        if (this.result != null)
        return result.getPath();
        return null;
    }

    /**
     * Joins the found location with the file form of the found name, e.g. path "/lib" and found
     * "a.b.C" give "/lib/a/b/C.class" on a slash-separated system.
     */
    public String resultAsPath() {
        if (this.result == null)
        return null;
            
        return getPath() + fs + foundAsPath();
    }

    /**
     * The .class suffix is removed before dots become separators, so its dot is not turned into a
     * separator, and is then added back; the cast requires the result to be a String.
     */
    public String foundAsPath() {
        String found = (String)getFound(this.result);
        if (found.endsWith(".class")) {
            found = found.substring(0, found.lastIndexOf(".class"));
        }
        found = StringUtils.tokenSwap(found, ".", fs, false);
        return found + ".class";
    }

    /**
     * The first Searcher passed here becomes the search result, and later calls keep reporting
     * that one.
     */
    Object getFound(Searcher searcher) {
        if (searcher == null)
        return null;
            
        if (this.result == null)
        this.result = searcher;
            
        return searcher.getResult();
    }

    public synchronized Object find() {
        if (verbose) System.out.println("Search: find...");
        String orderprop = System.getProperty("ordered."+cName);
        if (orderprop != null && orderprop.equals("true")) {
            ordered = true;
        }
        String found = lastFound;
        // The last-found shortcut is skipped in ordered mode, when no earlier success is known, or
        // when that path is excluded.
        if (ordered || found == null || exclude.contains(found))
            ;
        else {
            synchronized (found) {
                Searcher last = searcherPool.get(found);
                // The pooled worker for the last-found path gets the request; wait releases this
                // monitor so complete can notify when it reports.
                last.find(this, context, cName, load, resource, exact);
                
                try {
                    wait();
                } catch (InterruptedException iex) {
                    iex.printStackTrace();
                }
                if (last.getResult() == null)
                    ;
                else {
                    return getFound(last);
                }
            }
        }
        // Records the tried last-found path, null if none, and clears the shared value; each later
        // stage returns as soon as it has a result.
        searched.addElement(found);
        lastFound = null;
        Object location = findLocation();
        if (verbose) System.out.println("findLocation got "+location);
        if (location != null)
            return location;
        Object pooled = findInPool(ordered);
        if (verbose) System.out.println("findInPool got "+pooled);
        if (pooled != null)
            return pooled;
        if (verbose) System.out.println("returning find in path");
        return findInPath();
    }

    synchronized Object findLocation() {
        String[] paths = new String[] {};
        try {
            // A throw here leaves paths empty, so this stage is skipped.
            paths = PackageLocations.get(cName);
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
        Searcher finder;
        if (paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                if (!searched.contains(paths[i])
                            && !exclude.contains(paths[i])) {
                    finder = (searcherPool.get(paths[i]));
                    // A new worker receives the request, is started and pooled; a pooled one only
                    // receives the new request.
                    if (finder == null) {
                        finder = new Searcher(paths[i]);
                        finder.find(this, context, cName, load,
                        resource, exact);
                        finder.start();
                        searcherPool.put(paths[i], finder);
                    } else
                        finder.find(this, context, cName, load,
                        resource, exact);
                    searched.addElement(finder);
                    searchers.put(finder,
                    new String("context " + context + " path "
                    + paths[i] + " class " + cName));
                }
            }
            
            // Waits only when at least one worker was sent the request; complete wakes it on the
            // first success or once all have failed.
            if (searchers.size() > 0)
                try {
                wait();
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }
        }
        return getFound();
    }

    synchronized Object findInPool(boolean ordered) {
        // Every pooled worker is asked, since this stage does not check searched.
        Enumeration<String> paths = searcherPool.keys();
        String path = null;
        Searcher finder;
        while (paths.hasMoreElements()) {
            path = paths.nextElement();
            finder = (searcherPool.get(path));
            finder
            .find(this, context, cName, load, resource, exact);
            searched.addElement(path);
            searchers.put(finder, "context"  + context + " path " + path
            + " class " + cName);
        }
        if (searchers.size() > 0)
            try {
            wait();
        } catch (InterruptedException iex) {
            iex.printStackTrace();
        }
        return getFound();
    }

    @SuppressWarnings("unchecked")
    synchronized Object findInPath() {
        Object result;
        ArrayList<String> allMatches = new ArrayList<String>();
        Searcher finder;
        // Unlike the earlier stages, this one calls each worker's no-argument find and reads its
        // result directly, with no wait.
        for (String s : path.split(ps)) {
            try {
                if (exclude.contains(s) || searched.contains(s)) {
                    continue;
                }
                try {
                    if (logger.isDebugEnabled())
                        logger.debug("Search: find - " + s);
                    Path p = Paths.get(s);
                    // Relative entries are resolved against user.dir, so "lib/x.jar" becomes
                    // user.dir joined with "lib/x.jar"; the absolute form is the pool key.
                    if (!p.isAbsolute()) { 
                        p = Paths.get(userdir, s);
                    }
                    finder = searcherPool.get(p.toString());
                    if (finder == null) {
                        // Workers created here are not added to the pool.
                        finder = new Searcher(p.toString());
                    }
                    finder.find(this, context, cName, load, resource, exact);
                    finder.find();
                    result = finder.getResult();
                    if(result == null) {
                        continue;
                    }
                    this.result = finder;
                    // A non-list result ends the scan at once, as does a list when exact is false;
                    // with exact set, lists from all entries merge, e.g. ["a"] and ["b","c"] give
                    // ["a","b","c"].
                    if(!(result instanceof ArrayList<?>)) {
                        return result;
                    } else if(exact) {
                        allMatches.addAll((ArrayList<String>) result);
                    } else {
                        return result;
                    }
                } catch (Throwable tossed) {
                    // A failure in one entry is logged and the scan moves to the next entry.
                    tossed.printStackTrace();
                    logger.error("Search: exception in searching", tossed);
                }
            } catch (Throwable tossed) {
                tossed.printStackTrace();
            }
        }
        if(allMatches.size() > 0) {
            return allMatches;
        }
        return null;
    }

    synchronized void wakeup() {
        // notify requires this monitor, which the synchronized modifier provides; it wakes one
        // thread waiting on this Search.
        notify();
    }

    synchronized void complete(Searcher searcher) {
        if (searcher.getResult() == null) {
            searchers.remove(searcher);
            if (logger.isInfoEnabled())
            logger.info("Search for " + cName + " failed "
            + searcher.getPath() + " searchers remaining "
            + searchers.size());
            // When the last worker fails, lastFound is cleared and the waiting caller is woken to
            // go on to its next stage.
            if (searchers.size() == 0) {
                lastFound = null;
                wakeup();
            }
            // In ordered mode each failure wakes the caller, so it may resume before the other
            // workers finish.
            if (ordered)
            wakeup();
        } else {
            if (logger.isDebugEnabled())
            logger.debug("Search: succeeded " + searcher.getPath());
            
            try {
                // Remembers this path for the name so a later findLocation tries it first; a throw
                // is only printed.
                PackageLocations.put(cName, searcher.getPath());
            } catch (Throwable tossed) {
                tossed.printStackTrace();
            }
            lastFound = searcher.getPath();
            this.result = searcher;
            Searcher active;
            Enumeration<Searcher> en = searchers.keys();
            // Every worker of this search, the successful one included, is marked done.
            while (en.hasMoreElements()) {
                active = en.nextElement();
                if (logger.isInfoEnabled())
                logger
                .info("Search setting " + active.getPath()
                + " for termination");
                        active.setDone(true);
                    
            }
            
            // The successful worker is pooled under its path, which is also the new lastFound key
            // that find looks up.
            searcherPool.put(searcher.getPath(), searcher);
            wakeup();
            return;
        }
    }

    void checked(String item) {
        searched.addElement(item);
    }

    boolean alreadyChecked(String item) {
        return searched.contains(item);
    }


    /**
     * Synchronizing on the shared context keeps setZipFile, setZipEntry and loadClass together, so
     * concurrent calls cannot mix one call's archive with another's entry.
     */
    static Class<?> loadClass(String name, String zippath, ZipEntry entry) throws ClassNotFoundException {
        Class c;
        synchronized (loader) {
            loader.setZipFile(zippath);
            loader.setZipEntry(entry);
            c = loader.loadClass(ContextUtils.pkg(name));
        }
        return c;
    }
}
