package org.velreto.psuedoGestalt.context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.velreto.files.FileUtils;
import org.velreto.files.Search;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.psuedoGestalt.GestaltEnv;

/**
 * RunnerContext is a subclass of ClassLoader
 *
 * Uses it's own class loading logic and defines file loaded classes
 * with a ProtectionDomain built for the file path.
 *
 * The jvm properties <context name>.debug and <context name>.verbose
 * switch on the context's debug and verbose flags.
 *
 *  a gestalt.txt source can be FileFromClasspath or File(<path>)
 *
 */
public class  RunnerContext extends java.lang.ClassLoader {
    Hashtable rawClassData = new Hashtable();
    Hashtable pd = new Hashtable();
    Hashtable directives = new Hashtable();
    Hashtable dircache = new Hashtable();
    boolean debug = false;
    boolean verbose = false;
    static boolean remoteDebug = false;
    boolean fromfile = false;
    public static final String UNIXSEP = "/";
    String contextName;
    ContextChooser chooser = null;
    ContextFileLoader filesource;
    static int contexts = 0;
    private static LoggerInterface logger = Logger.getInstance("root.org.utils.load");
    Hashtable<String, String> customLoaded = new Hashtable<String, String>();





    /**
     * This constructor leaves contextName and filesource null. Loads and resource calls throw
     * NullPointerException until setFileLoader is called.
     */
    public RunnerContext() {
    }


    /**
     * Called once per context, with the context's name.
     *
     * Classes found in this order
     *
     * 1.  classes already loaded by this context.
     * 2.  directives (based on class name pkg)
     * 3.  class data read from a ZipFile.
     * 4.  Lookup and parse the gestalt.txt property for a source description statement.
     *     File(<path>) gets a find from the described path.
     *     FileFromClasspath gets a find from the classpath.
     *     another source name loads the class from that Gestalt context.
     * 5.  the system classes.
     * 6.  and finally walk the search path.
     *
     * classloader model of traversing to parent is not followed.
     *
     * Designed to be subclassed.  May need to override loadClass with more functionality.  
     * The override can not choose to ignore/remove the runnercontext's functionality
     * without risking ruining the other contexts.  The duo functionality of Context 
     * and ContextFileLoader provides most subclass opportunities.
     *
     * @param name the context name
     */
    public RunnerContext(String name) {
        super();
        contextName = name;
        filesource = new ContextFileLoader(contextName);

        // For a context named "app", the JVM property app.debug=true turns debug on. Only the
        // exact lowercase "true" counts.
        String debugTest = System.getProperty(contextName+".debug", "false");
        if (debugTest.equals("true"))
            debug = true;

        String verboseTest = System.getProperty(contextName+".verbose", "false");
        if (verboseTest.equals("true"))
            verbose = true;
    }

    /**
     * switch remote debug output
     */
    public static void setRemoteDebug(boolean debug) {
        remoteDebug = debug;        
    } 

    /** 
     * override the ContextFileLoader
     *
     */
    public void setFileLoader(ContextFileLoader imbedder) {
        filesource = imbedder;
    }

    public String getName() {
        return contextName;
    }

    /**
     * list the names of any classes previously custom loaded
     */
    public void list() {
        // The values printed are the real class names that each requested name resolved to.
        System.out.println(getName()+" custom loaded list...");
        System.out.println("");
        Enumeration names = customLoaded.elements();
        while (names.hasMoreElements()) {
            System.out.println((String)names.nextElement());
        }
    }

    /**
     * Does not traverse to parent classloader.
     */
    public synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException {
        return loadClass(className, resolveIt, false);
    }

    /**
     * bestMatch is passed on to the path search
     */
    public synchronized Class loadClass(String className, boolean resolveIt, boolean bestMatch) throws ClassNotFoundException {
        byte[] classData = null;
        // fromfile is instance state that finish reads to choose how to define the class. It is
        // cleared on every load, and the branches below set it once class data came from a file or
        // filesource.
        fromfile = false;
        Object result = loadName(className, bestMatch);         // is it from a Directive or PropertyParser source?
        if (result != null) 
            return (Class)result;

        classData = filesource.check(className);
        if ( classData == null) {                       // not there then
            Object found = FileUtils.newPath(this, className, false, bestMatch);
            if ( found == null) {        // walk the search path
                throw new ClassNotFoundException("class "+className+" in search");
            } else {
            String name = filesource.getName(className);        // filesource may know of a name relationship
            if (found instanceof String && ((String)found).endsWith(".class"))
                name = ContextUtils.pkg((String)found, UNIXSEP);      // a short name's class file gives its full name
            if (!name.equals(className)) {
                try {
                    result = loadName(name, bestMatch);
                } catch (LinkageError wrongName) {          // a class file below a class path directory's package root
                    result = null;
                }
                if (result != null) {
                    customLoaded.put(ContextUtils.pkg(className,UNIXSEP), ((Class)result).getName());
                    // The file path is cleared once a class has been found this way, so the next
                    // protection domain is not built for this path.
                    filesource.setFilePath("");             // the found place is used
                    return (Class)result;
                }
            }

            // FileUtils.newPath is given this context, so filesource is read again once the path
            // search has run.
            classData = filesource.check(className);
            fromfile = true;
            }
        } else
            fromfile = true;

        result = finish(classData, className, resolveIt, true);
        if (isDebugEnabled())
            debug("        >>>>>> Returning newly loaded class.");
        return (Class)result;

    }

    /**
     * called when all conditions have been met by loadClass for this context to 
     * define and resolve the class.
     *
     * @param classData read from InputStream, by PropertyParser, or ZipFile/JarFile systems.
     */
    Class finish(byte[] classData, String name, boolean resolveIt, boolean save) throws ClassNotFoundException {
        Class result = null;
        if (isDebugEnabled()) 
            debug("        >>>>>> Context "+contextName+" finish for "+name+" from file is "+fromfile);

        if (classData == null)
            throw new ClassNotFoundException("class "+name+" in finish for classdata "+classData);
        try
        {
           if ( isDebugEnabled()) 
                debug("        >>>>>> Context "+contextName+" finish from file is "+fromfile);

            // The class is defined here, with the file path's protection domain, only when
            // fromfile was set and the name does not start with "java". Any other name is handed
            // to the platform, because a user class loader may not define classes in java
            // packages.
            if (fromfile == true && (!(name.startsWith("java")))) {
            
                if ( isDebugEnabled())
                    debug("        >>>>>> Context "+contextName+" finishing with protection domain "+getProtectionDomain());
                // the class data names the class: a short name maps to its full name
                result = defineClass(null, classData, 0, classData.length, getProtectionDomain());

            } else { 
                if (GestaltEnv.getJavaVersion() < 1.6) 
                    result = super.defineClass(classData, 0, classData.length); 
                else 
                    return super.loadClass(name,resolveIt);		// bypass security
            }

            if( result == null )
                throw new ClassFormatError();

            if( resolveIt )
                resolveClass( result );     

        }
        catch( ExceptionInInitializerError initerr)
        {
            // get the nested exception
            throw new java.lang.Error(name+" "+initerr.getException().toString() );   
        }
        catch( Throwable tossed )
        {
            tossed.printStackTrace();

            throw new java.lang.Error(name+" "+tossed.toString());
        }

        // customLoaded maps the slash form of the requested name to the defined class's real name.
        // loadName reads it first, so a short name that was loaded once keeps resolving to the
        // same full class.
        customLoaded.put(ContextUtils.pkg(name,UNIXSEP), result.getName());
        return result;
    }

    /**
     * Determine where the class should be loaded from
     *
     */
    private Class loadName(String className, boolean bestMatch) throws ClassNotFoundException {
        String source = null;
        Object result = null;
        byte[] classData = null;

        // check to see if we've got an an aliased class name to use
        String aliased = customLoaded.get(ContextUtils.pkg(className,UNIXSEP));
        if (aliased != null) {
            className = aliased;
        }

        Class c = super.findLoadedClass(className);     // already loaded by this context
        if ( c != null) return c;

        // Classes defined from file data are passed to defineClass with a null name and so are
        // known by their own name. The pkg form is therefore tried as well.
        c = super.findLoadedClass(ContextUtils.pkg(className));		// The classes are loaded by pathless name
        if ( c != null) return c;


        if (isDebugEnabled()) {
            debug("        >>>>>> Context "+contextName+"  - Load class : "+className);
        }

        ContextDirective direct = (ContextDirective)directives.get(ContextUtils.pkg(className));
        if (direct != null) {                                                      // get a class already directed
            // A directive that does not apply is skipped, and the lookup continues with raw data
            // and the gestalt.txt source.
            if (direct.applies() == true) {
                result = directive(direct, className);
                if (result != null) {
                    customLoaded.put(ContextUtils.pkg(className,UNIXSEP), ((Class)result).getName());
                    return (Class)result;
                }
            }
        }

        classData = (byte[])rawClassData.get(ContextUtils.pkg(className,UNIXSEP));

        if (classData != null) {
           if (isDebugEnabled())
                debug("        >>>>>> Context "+contextName+" class data found");
            c = finish(classData, ContextUtils.pkg(className), true, true);
            customLoaded.put(ContextUtils.pkg(className), c.getName());
            return c;
        } else {
           if (isDebugEnabled()) 
                debug("        >>>>>> Context "+contextName+" class data for "+className+" not found : "+ContextUtils.pkg(className,UNIXSEP));
                
            source = PropertyParser.parseProp(contextName, className);    // attempt to load class according to descriptor
           if (isDebugEnabled()) 
                debug("parse property returned source "+source);

            if (source != null) {
                // This test must stay ahead of startsWith("File"), since "FileFromClasspath" also
                // starts with "File".
                if (source.equals("FileFromClasspath")) {
                    classData = classFromFile(className, bestMatch);                      // FileFromClasspath
                    if (isDebugEnabled()) 
                        debug("RunnerContext: class data returned "+classData);
                    if (classData != null) {
                        c = finish(classData, ContextUtils.pkg(className), true, true);

                        customLoaded.put(ContextUtils.pkg(className), c.getName());
                        return c;
                    }

                } else if (source.startsWith("File")) {
                    // Takes the text between the first "(" and the last ")". "File(/opt/app/lib)"
                    // gives "/opt/app/lib". A source without both brackets makes substring throw
                    // StringIndexOutOfBoundsException.
                    String filepath = source.substring(source.indexOf("(")+1, source.lastIndexOf(")"));

                    Search s = new Search(filepath,this,className,false,new Vector<String>(),false,bestMatch,false);
                    Object o = s.find();

                    if (o == null) {
                        debug ("        >>>>>> Context "+contextName+" class "+className+" not found in source file "+filepath+": "+ContextUtils.pkg(className,UNIXSEP));

                    } else {
                        classData = filesource.classFromFile(className);
                        if (isDebugEnabled()) 
                            debug("RunnerContext: class data returned "+classData);

                        if (classData != null) {
                        c = finish(classData, ContextUtils.pkg(className), true, true);

                        customLoaded.put(ContextUtils.pkg(className), c.getName());
                        return c;
                        }
                    }

                } else if (!(source.equals(contextName))) {             // maybe it is requesting a classloader from the Gestalt
                    result = GestaltClasses.load(source, className);
                    if (result != null) 
                       return (Class)result;
                }
            }

            if (classData == null) {
                try {               // some java internals classes need to work system internal
                    result = super.findSystemClass(className);
                    if (isDebugEnabled()) 
                        debug("        >>>>>> returning system class (in CLASSPATH).");
                    return (Class)result;
                } catch(ClassNotFoundException e) {
                   if (isDebugEnabled()) debug("        >>>>>> Not a system class.");
                }
            }
        }
        // A null result tells loadClass to go on to filesource and the search path.
        return (Class)result;
    }

    private Class directive(ContextDirective direct, String className) throws ClassNotFoundException {
        String source = direct.getSource();

        if (source.equals("FileFromClasspath")) {           // FileFromClasspath
                            byte[] codes = classFromFile(className, false);          // get the class file for the given name from newPath

            if (codes == null) {
                            throw new ClassNotFoundException("Directive loaded from path "+className+" not found");
            } else {
                    Object result = finish(codes, className, true, false);      // let finish do the work of building the 'cached' Class
                            // dircache is keyed by the defined class's name, which may differ from
                            // the requested className.
                            dircache.put(((Class)result).getName(), result);    // we cache the Class to return later
                            return (Class)result;
                }

        } else if (!(source.equals(contextName))) {         // maybe it is requesting a classloader from the Gestalt
            Object result = GestaltClasses.load(source, className);
            if (result != null) 
                return (Class)result;

        }
        return null;
    }

    /**
     * classFromFile
     *
     * called by clients needing to find a class file on the classpath (FileFromClasspath)
     *
     */
    public byte[] classFromFile(String className, boolean bestMatch) {
        fromfile = true;

        if (isDebugEnabled()) {
            debug(contextName+" checking classpath no exclusions for "+className);
        }

        if ( FileUtils.newPath(this, className, false, new Vector<String>(), false, bestMatch) != null) {
            if (isDebugEnabled()) {
                debug("        >>>>>> returning read classpath file result from "+filesource.getFilePath());
            }
            return filesource.classFromFile(className);
        } else {
            if (isDebugEnabled()) {
                debug(contextName+" class name "+className+" not found");
            }
            return null;
        }
    }

    /**
     * define the named class read from the classpath
     */
    public synchronized Class fileFromClasspath(String className) throws ClassNotFoundException {
        byte[] data = classFromFile(className, false);
        return finish(data, className, true, false);
    }

    public void addDirective(ContextDirective direct) {
        // loadName looks directives up by ContextUtils.pkg(className), so getForClass has to
        // return that form. A later directive for the same class replaces the earlier one.
        directives.put(direct.getForClass(), direct);
    }


    public void addContextChooser(ContextChooser chooser) {
        this.chooser = chooser;
    }

    public void registerResourceHandler(ContextResourceHandler handler) {
        filesource.registerResourceHandler(handler);
    }

    public synchronized InputStream getResourceAsStream(String name) {
        return filesource.getResourceAsStream(name);
    }
    
    /**
     * hook into ClassLoader.findLoadedClass(String)
     */   
    public synchronized Class getLoaded(String name) {
        return super.findLoadedClass(name);
    }        

    /**
     * hook into ClassLoader.findSystemClass(String)
     */
    public Class getSystemClass(String name) throws ClassNotFoundException {
        return super.findSystemClass(name);
    }

    /**
     * load a named class, returns null when it is not found
     *
     * ioPath is only logged.
     */
    public Class loadClass(String className, String ioPath) {
        if (isDebugEnabled()) 
            debug("loadClass("+className+","+ioPath+")");
        try {
            // read the new class
            return loadClass(className, true);
        } catch (ClassNotFoundException cnf) {
            // Only ClassNotFoundException becomes null. Errors thrown by finish still reach the
            // caller.
            return null;
        }
    }

    /**
     * bring a file to the loader for this context
     */
    public Class fileLoad(String name) throws ClassNotFoundException {
        if (isDebugEnabled())
            debug("RunnerContext: fileLoad "+name);
        byte[] data = filesource.classFromFile(name);
        if (data == null)
            throw new ClassNotFoundException(name);
        // The bytes are held only for this one load. If loadClass throws, the entry stays until
        // loadZipFile replaces the table.
        rawClassData.put(name, data);         // a temp measure to do a one off load

        Class c = loadClass(name, true);

        rawClassData.remove(name);

        return c;
    }

    public Class loadClass(String name) throws ClassNotFoundException {
        return loadClass(name,true);
    }

    public Class loadClass(String name,Boolean bestMatch) throws ClassNotFoundException {
        return loadClass(name,true,bestMatch.booleanValue());
    }

    public synchronized void loadZipFile(ZipFile zfile) throws ClassNotFoundException {
        // The raw data table is replaced, so entries put by an unfinished fileLoad are dropped. An
        // entry "com/x/Foo.class" becomes the class name "com.x.Foo".
        rawClassData = new Hashtable();
        Enumeration entries = zfile.entries();
        Vector classNames = new Vector();


        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)entries.nextElement();

            if (entry.getName().endsWith(".class")) {

                String entryName = entry.getName();

                String classOnly = entryName.substring(0,entryName.lastIndexOf(".class"));
                String className = classOnly.replace('/','.');
                classNames.addElement(className);

                if (isDebugEnabled()) {
                    debug("        >>>>>> ZipLoad class : "+entry.getName());
                }
                DataInputStream input=null;
                byte[] data = new byte[0];

                try {
                    input = new DataInputStream(zfile.getInputStream(entry));
                    // getSize is -1 when the size is unknown. new byte[-1] throws
                    // NegativeArraySizeException, which the IOException catch below does not take.
                    data = new byte[(int)entry.getSize()];
                    input.readFully(data);
                    rawClassData.put(ContextUtils.pkg(className,UNIXSEP), data);
                }
                catch (IOException ioex) {
                    if (isDebugEnabled()) {
                        debug("IOException adding class file "+entry.getName(),ioex);
                    }
                }
            }
        }

        try {
            // The archive is closed before any class is defined, because all class bytes are
            // already held in rawClassData.
            zfile.close();
        } catch(java.io.IOException ioex) {
            if (isDebugEnabled()) {
                debug("Error closing ZipFile", ioex);
                if (debug) ioex.printStackTrace();
            }
        }

        // If any load throws, the loop stops and the removal loop below does not run. The
        // remaining raw data then stays in the table.
        for (int i=0; i<classNames.size(); i++) {                           // these classes will be cached in jvm

            String name = (String)classNames.elementAt(i);
            loadClass(name, true);

        }

        // After all classes are defined, findLoadedClass serves them, so the raw bytes are
        // dropped.
        for (int i=0; i<classNames.size(); i++) {
            rawClassData.remove(ContextUtils.pkg((String)classNames.elementAt(i),UNIXSEP));
        }
    }

    public Class find(String name) {
        return super.findLoadedClass(name);
    }

    /**
     * From class ContextFileLoader: modifies how the class is loaded including the protection domain
     */
    public void setFilePath(String path) {
        filesource.setFilePath(path);
    }

    public String getFilePath() {
        return filesource.getFilePath();
    }

    public void setZipFile(String zf) {
        filesource.setZipFile(zf);
    }

    public void setZipEntry(ZipEntry ze) {
        filesource.setZipEntry(ze);
    }

    /**
     * Create a protection domain for this file path, cached per file path.
     * Returns null when the file path does not make a URL.
     */
    private ProtectionDomain getProtectionDomain() {

        // Domains are cached per file path. Classes from the same directory or archive share one
        // domain.
        ProtectionDomain domain = (ProtectionDomain)pd.get(filesource.getFilePath());
        if ( domain != null) return domain;

        // read the policy
        try {
            // doPrivileged lets Policy.getPolicy succeed even when code further up the stack lacks
            // permission to read the policy.
            final Policy policy = (Policy) AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() { return Policy.getPolicy(); }});
                URL url = new URL("file", "localhost", filesource.getFilePath());
                CodeSource source = new CodeSource(url, (CodeSigner[])null);
                domain = new ProtectionDomain(source, policy.getPermissions(source));
                pd.put(filesource.getFilePath(), domain);
                return domain;
        } catch (MalformedURLException e) {
            // A null domain passed to defineClass makes the class get the loader's default domain.
            return null;
        }
    }

    String currentClass() {
        Class c = GestaltClasses.classBefore("org.velreto.psuedoGestalt.context.RunnerContext");
        // When the class just before RunnerContext is java.lang.ClassLoader, the class before
        // ClassLoader is reported instead.
        if (c.getName().equals("java.lang.ClassLoader"))
            c = GestaltClasses.classBefore("java.lang.ClassLoader");
            
        return c.getName();
    }

    private boolean isDebugEnabled() {
        // getInstance is tried again on each call for as long as it has returned null.
        if (logger == null) 
            logger = Logger.getInstance("root.org.utils.load");
        return logger.isDebugEnabled();
    }
    private void debug(String s) {
        if (logger == null) 
            logger = Logger.getInstance("root.org.utils.load");
        logger.debug(s);
    }
    private void debug(String s, Throwable tossed) {
        if (logger == null) 
            logger = Logger.getInstance("root.org.utils.load");
        logger.debug(s,tossed);
    }

    private boolean isInfoEnabled() {
        if (logger == null) 
            logger = Logger.getInstance("root.org.utils.load");
        return logger.isInfoEnabled();
    }
    private void info(String s) {
         if (logger == null) 
            logger = Logger.getInstance("root.org.utils.load");
        logger.info(s);
    }
    private void error(String s) {
        if (logger == null) 
            logger = Logger.getInstance("root.org.utils.load");
        logger.error(s);
    }
    private void error(String s, Throwable tossed) {
         if (logger == null) 
            logger = Logger.getInstance("root.org.utils.load");
        logger.error(s,tossed);
    }

    public String toString() {
        return new StringBuffer().append('[').append(super.toString()).append("] -context:: ").append(getName()).toString();
    }

}
