package org.velreto.psuedoGestalt;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipFile;

import org.velreto.common.Configuration;
import org.velreto.files.FileUtils;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.context.ContextDirective;
import org.velreto.psuedoGestalt.context.ContextResourceHandler;
import org.velreto.psuedoGestalt.context.RunnerContext;
import org.velreto.psuedoGestalt.context.RunnerSystemContext;

/** 
 * Main GestaltLoader class - provides for ClassLoader and stream management for 
 * org.utils applications and components. Provides context handling for different resource scopes. */

public class GestaltLoader implements Serializable {
  
  /**
   * Maps context names to contexts; the constructor adds extended and system.
   */
  private Hashtable<String,RunnerContext> contexts = new Hashtable<String,RunnerContext>();
  /**
   * Created on the first getInstance call.
   */
  private static GestaltLoader instance = null;
  RunnerContext def;
  /**
   * Separates zip paths in a context.<name> property; a.zip:b.zip gives two entries.
   */
  private static final String PROPSEP = ":"; 
  private String defaultContext;
  private String currentContext;
  private static LoggerInterface logger = Logger.getInstance("root.org.utils");
 
  /**
   * <p>
   * Create the obligatory system and extended contexts
   * </p>
   */
  GestaltLoader() {
    // Failures here are only printed, so the loader can exist without both base contexts.
    try {
      // initialize the default contexts
      currentContext = "extended";
      defaultContext = "extended";
      // extended is both default and current, so names without a context property fall back to it.
      RunnerContext def = new RunnerContext(currentContext);
      // the default RunnerContext
      contexts.put(currentContext, def);
      // initialize the system context - system classes only
      RunnerContext sys = new RunnerSystemContext("system");
      contexts.put("system", sys);
    }
    catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  /**
   * <p>
   * Allocate the default instance, and the two base Gestalt contexts - system and default.
   * </p>
   * @return GestaltLoader
   */
  public static GestaltLoader getInstance() {
    if (instance == null) {
      instance = new GestaltLoader();
    }
    return instance;
  }
 
  private boolean isDebugEnabled() {
    // Each logging helper fetches the logger again if the static field is null.
    if (logger == null) {
      logger = Logger.getInstance("root.org.utils");
    }
    return logger.isDebugEnabled();
  }

  private void debug(String s) {
    if (logger == null) {
      logger = Logger.getInstance("root.org.utils");
    }
    logger.debug(s);
  }
 
  private void error(String s, Throwable t) {
    if (logger == null) {
      logger = Logger.getInstance("root.org.utils");
    }
    logger.error(s,t);
  }
 
  /**
   * <p>
   * List the installed contexts
   * </p>
   * @return String[]
   */
  public static final String[] list() {
    GestaltLoader instance = GestaltLoader.getInstance();
    // The array is sized before enumerating, so contexts must not change during the copy.
    String[] keysout = new String[instance.contexts.size()];
    Enumeration<String> keys = instance.contexts.keys();
    for (int i = 0; i < keysout.length; i++) {
      keysout[i] = keys.nextElement();
    } 
    return keysout;
  }

  /**
   * <p>
   * Find the previously loaded class with the supplied name.
   * </p>
   * @param context - The resource context to search. Contexts for resource name spaces define isolation, scope, and
   *    inheritance
   * @param className - Class of interest
   * @return Object
   */
  public Object getLoaded(String context, String className) {
	  // These lookups go through getContext's fallback; when that yields null they throw
	  // NullPointerException.
	  return getContext(context).getLoaded(className);
  }

  /**
   * <p>
   * Load the named class in or near the supplied context.
   * </p>
   * @param context - The resource context to search. Contexts for resource name spaces define isolation, scope, and
   *    inheritance
   * @param className - Class of interest
   * @param bestMatch - Passed on to the context's loadClass
   * @return Class
   * @throws ClassNotFoundException - If the class was not found.
   */
  public Class<?> loadClass(String context, String className, Boolean bestMatch) throws ClassNotFoundException {
	  return getContext(context).loadClass(className,bestMatch);
  }

  /**
   * <p>
   * Load the named class in or near the supplied context. 
   * </p>
   * @param context - The resource context to search. Contexts for resource name spaces define isolation, scope, and
   *    inheritance
   * @param className - Class of interest
   * @return Class
   * @throws ClassNotFoundException - If the class was not found.
   */
  public Class<?> loadClass(String context, String className) throws ClassNotFoundException {
	  return getContext(context).loadClass(className);
  }
  
  /**
   * <p>
   * Load the class resources from the designated class path 
   * </p>
   * @param context - The resource context to search. Contexts for resource name spaces define isolation, scope, and
   *    inheritance
   * @param className - Class of interest
   * @throws ClassNotFoundException - If the class was not found.
   */
  public Class<?> fileFromClasspath(String context, String className) throws ClassNotFoundException {
	  return getContext(context).fileFromClasspath(className);
  }

  /**
   * <p>
   * Get the default GL resource context
   * </p>
   * @return String
   */
  public static String getDefaultContext() {
    return GestaltLoader.getInstance().defaultContext;
  }

  /**
   * <p>
   * Get the current GL resource context
   * </p>
   * @return String
   */
  public static String getCurrentContext() {
    return GestaltLoader.getInstance().currentContext;
  }

  /**
   * <p>
   * Set the current GL resource context
   * </p>
   * @param context The context name
   */
  public static void setCurrentContext(String context) {
    GestaltLoader.getInstance().currentContext = context;
  }

  /**
   * <p>
   * Add a scoped directive to the indicated GL resource context
   * </p>
   * @param context The context to update
   * @param direct  The directive to add
   */
  public static void addDirective(String context, ContextDirective direct) {
    GestaltLoader.getInstance().getContext(context).addDirective(direct);
  }

  public static void registerResourceHandler(String context, ContextResourceHandler handler) {
	  GestaltLoader loader = GestaltLoader.getInstance();
	  // An unregistered name is created with init true instead of falling back, so the handler
	  // attaches to a context of this name.
	  loader.getContext(context, !loader.contexts.containsKey(context)).registerResourceHandler(handler);
  }
  
  /** 
   * <p>
   * Get the RunnerContext currently associated with the supplied GL resource context name
   * </p>
   * @param name - The GL resource context
   */
  public RunnerContext getContext(String name) {
    return getContext(name,false);
  }

  /** 
   * <p>
   * Returns a Gestalt resource context 
   * </p>
   * @param name - The GL resource context
   * @param init - Boolean to control path of selecting a new context from property configuration
   * @return RunnerContext
   */
  public RunnerContext getContext(String name, boolean init) {
    // Without init a registered name is returned as is; with init any existing entry is replaced.
    if (!init) {
      RunnerContext byname = contexts.get(name);
      if (byname != null) {
        return byname;
      }
    }

    // context.<name> holds a zip path; the literal string null marks it unset, and then
    // defaultContext is used.
    String contextProp = System.getProperty("context." + name, "null");
    if (contextProp.equals("null")) {
      contextProp = defaultContext;
    }

    try {
      // An existing file that is not itself a registered context name is loaded into a new context
      // stored under name.
      if ((contexts.get(contextProp) == null) && (new File(contextProp).exists())) {
        RunnerContext context = new RunnerContext(name);
        context.loadZipFile(new ZipFile(contextProp));
        contexts.put(name, context);
        return context;
      }
      // init always stores a fresh context under name, loading the zip only when the path exists.
      if (init) {
        // create an empty context and return for an update operation later
        RunnerContext context = new RunnerContext(name);
        if (new File(contextProp).exists())
          context.loadZipFile(new ZipFile(contextProp));
        contexts.put(name, context);
        return context;
      }
    }
    catch (Throwable tossed) {
      // Errors are logged and the lookup falls through to the name-based result below.
      GestaltLoader.logger.error("GestaltLoader: getContext", tossed);
    }
    // Otherwise the property value is used as a context name; an unset property returns extended,
    // and an unknown value returns null.
    return contexts.get(contextProp);
  }

  /**
   * <p>
   * Set the indicated GL resource context - updates the current context with a new resource
   * </p>
   * @param name - The GL resource context
   * @param path - A zip file path; an invalid path is reported and ignored
   */
   public void setContext(String name, String path) {
     // The path must exist and be a zip; anything else is reported and ignored.
     if (!(new File(path).exists()) || !(FileUtils.isZip(path))) {
       System.out.println("GestaltLoader: set of invalid context " + name + " path " + path);
       return;
     }
         
     try {
       RunnerContext updcontext = getContext(name);
       // A name resolving to the default context gets a new context of its own, so extended itself
       // is never modified here.
       if (!updcontext.getName().equals(defaultContext)) {
         updcontext.loadZipFile(new ZipFile(path));
       }
       else {
         RunnerContext newzip = new RunnerContext(name);
         newzip.loadZipFile(new ZipFile(path));
         this.contexts.put(name, newzip);
       }
     }
     catch (IOException ioex) {
       ioex.printStackTrace();
     }
     catch (ClassNotFoundException cnfe) {
       cnfe.printStackTrace();
     }
   }

  /**
   * <p>
   * Set the indicated GL resource context, loading the zip files listed in the context.&lt;name&gt; property.
   * </p>
   * @param name - The GL resource context
   */
  public void setContext(String name) {
    // an existing context is left as it is
    if (this.contexts.get(name) != null) {
      RunnerContext prior = this.contexts.get(name);
      // Entering the monitor waits until a setContext still loading this context releases its
      // lock.
      synchronized (prior) {
      }
      return;
    }
    
    RunnerContext set = new RunnerContext(name);
    // The context is visible in the map before its zips load; the lock held here makes other
    // callers for this name wait until loading ends.
    synchronized (set) {
      contexts.put(name, set);
      
      // none means no property; paths load in order, and a missing, non-zip or failing one is
      // reported and skipped without stopping the rest.
      String src = System.getProperty("context." + name, "none");
      if (!src.equals("none")) {
        StringTokenizer initzips = new StringTokenizer(src,PROPSEP);
        if (isDebugEnabled()) {
          debug("GestaltLoader: setContext - source is " + src);
        }
        while (initzips.hasMoreElements()) {
          String zipsource = (String)initzips.nextElement();
          try {
            if (isDebugEnabled()) {
              debug("GestaltLoader: setContext - checking source " + zipsource);
            }
            
            if ((new File(zipsource).exists()) && (FileUtils.isZip(zipsource))) {
              if (isDebugEnabled()) {
                debug("GestaltLoader: setContext - source " + zipsource + " loading...");
              }
              
              try {
                set.loadZipFile(new ZipFile(zipsource));
              }
              catch (IOException ioex) {
                ioex.printStackTrace();
              }
              catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
              }
            }
            else {
              Configuration.getSysOut().println("GestaltLoader: file problem on " + zipsource);
            }
          }
          catch (Throwable tossed) {
            error("GestaltLoader: setContext error loading " + zipsource, tossed);
          }
          
          if (isDebugEnabled()) {
            debug("GestaltLoader: setContext - finished " + zipsource);
          }
        } // loop through additions
      }
    }
    
    if (isDebugEnabled()) {
      debug("GestaltLoader: setContext - " + name + " COMPLETE");
    }
  }

  /**
   * No state is written; only a message is printed.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
   System.out.println("GestaltLoader - writeObject");
  }
  
  /**
   * No state is read, so a deserialized instance has null contexts and context names.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
   System.out.println("GestaltLoader - readObject");
  }
}
