/*
 * Answers platform questions (operating system family, Java version, directories, separators) from
 * Java system properties, and adds helpers that edit, list and print those properties, plus a
 * recursive AWT repaint. Several properties are read into static fields once when the class loads.
 * getJavaVersion may rewrite the shared jVers, so is113 and sayGestaltEnv see the trimmed form
 * once it has run.
 */
package org.velreto.psuedoGestalt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Emulation of the MacOS X Gestalt environment and utility queries.
 */

public final class GestaltEnv {

  /**
   * Read once at class load; later changes to these system properties are not reflected here.
   */
  static String machine = System.getProperty("os.arch");
  static String osVers = System.getProperty("os.version");
  static String jCVers = System.getProperty("java.class.version");
  static String jCompiler  = System.getProperty("java.compiler");
  static String fSep = System.getProperty("file.separator");
  static String jVers = System.getProperty("java.version");
  static String osName = System.getProperty("os.name");
  /**
   * Hold the streams recorded by saveSysStreams; both stay null until it is called.
   */
  public static InputStream saveIn;
  public static PrintStream saveOut;


  public GestaltEnv() {
	isMac();
  }
  
  /**
   * Any platform whose path separator is ":" counts as Unix.
   */
  public static boolean isUnix() {
    return System.getProperty("path.separator").equals(":");
  }

  public static double getJavaVersion() {
	// Strings without the "1." prefix, such as "11.0.2", use the runtime feature number, giving
	// 11.0.
	if (!jVers.startsWith("1.")) {
		return Runtime.version().feature();
	}
  	// Short strings such as "1.1" parse directly as a double.
  	if (jVers.length() < 4) {
  		return new Double(jVers).doubleValue();
	}
	// Drops a build suffix, so "1.4.2_05" becomes "1.4.2".
	if (jVers.indexOf("_") > -1) {
      jVers = jVers.substring(0,jVers.indexOf("_"));
    }
	// Adds the single update digit in hundredths to major.minor: "1.4.2" gives 1.4 + 2 * 0.01 =
	// 1.42, while "1.8.0" gives 1.8.
	String vers = "0";
    String decpart = "0";
	if (jVers.length() >= 3)
		vers = jVers.substring(0,3);
	if (jVers.length() >= 5)
		decpart = jVers.substring(4,5);
	return (new Double(vers).doubleValue() + (new Double(decpart).doubleValue() * 0.01));
  }
  
  public boolean isReflect() {
	  return is113();
  }

  public boolean is113() {
	  return (jVers.equals("1.1.3")) ? true : false;
  }
  
  /**
   * Only the exact names "macos" and "Mac OS" match; "Mac OS X" returns false here, though isMac4
   * accepts it.
   */
  public static boolean isMac() {
    if (osName.equals("macos")) {
      return true;
	}
    if (osName.equals("Mac OS")) {
      return true;    	
    }
    
    return false;
  }

  public static boolean isMac4() {
	if (!osName.startsWith("Mac")) {
		return false;
	}
	  
	// Compares the parsed value, so "1.3.1" (1.31) fails and "1.4.2" (1.42) passes.
	if (getJavaVersion() < 1.4) {
		return false;
	}
	
	return true;
  }
  
  public static boolean isWindows() {
      if (osName.startsWith("Windows")) {
         return true;
	 }
      return false;
  }
  
  public static String currDir() {
    return System.getProperty("user.dir");
  }

  public static String homeDir() {
	return System.getProperty("user.home");
  }  

  public static String javaDir() {
  	return System.getProperty("java.home");
  }
  
  public static String currCPath() {
  	return System.getProperty("java.class.path");
  }
  
  public static String pathSep() {
  	return System.getProperty("path.separator");
  }
  
  public static void setSysProp(String property, String newValue) throws IllegalArgumentException {
	String illegalArg = new String("GestaltEnv: System Property not found");
    // The copy keeps the current system properties as defaults, so getProperty finds any existing
    // key; a key that is absent throws IllegalArgumentException. The new value goes into the copy,
    // which then replaces the system properties.
    Properties props = new Properties(System.getProperties());
    String t = props.getProperty(property);
	if (t == null)
		throw new IllegalArgumentException(illegalArg);
	props.put(property,newValue);
    System.setProperties(props);										
  }

  public static void saveSysStreams() {
  	saveIn = System.in;
	saveOut = System.out;
  }

  public static void addSysProp(String property, String value) {
    // Same pattern as setSysProp but with no existence check, so the call can add a new key or
    // overwrite an existing one.
    Properties props = new Properties(System.getProperties());
    props.put(property,value);
    System.setProperties(props);										
  }
  
  public static void saySysNames(String prefix) {
    Properties props = new Properties(System.getProperties());
    // propertyNames also walks the defaults, so every current system property name is visited, and
    // a name is printed only if it starts with prefix.
    Enumeration<?> propsLister = props.propertyNames();
    while (propsLister.hasMoreElements()) {
      String t = (String)propsLister.nextElement();
      if (t.startsWith(prefix))
        System.out.println(t);
    }
  }

  public static void saySysNames() {
    Properties props = new Properties(System.getProperties());
    Enumeration<?> propsLister = props.propertyNames();
    while (propsLister.hasMoreElements()) {
		String t = (String)propsLister.nextElement();
		System.out.println(t);
    }
  }
  
  public static void saySysProp() {
     Properties props = new Properties(System.getProperties());
     props.list(System.out);
  }
  
  public static String fileSep() {
    return fSep;
  }
  
  public static void sayGestaltEnv() {
    System.out.println("Java Version: " + jVers);    
    System.out.println("Java Class API: " + jCVers);
    System.out.println("Java Compiler: " + jCompiler);
    System.out.println("Operating System: " + osName);
    System.out.println("Machine Architecture: " + machine);
    System.out.println("Operating System version: " + osVers);
    if (GestaltEnv.isMac()) {
	    System.out.println("MRJ Version : " + System.getProperty("mrj.version"));
	}
  }

  /**
   * Walks depth first: each child other than TextArea and TextField is painted with its own
   * Graphics, each child Container is handled the same way, and c itself is painted and laid out
   * only after all its children.
   */
  public void allPaintAll(Container c) {
  	Component[] comps = c.getComponents();
	for(int i = 0; i < c.getComponentCount(); i++) {
		if (!(comps[i] instanceof TextArea | comps[i] instanceof TextField)) {
			Graphics g = comps[i].getGraphics();
			comps[i].paintAll(g);
		}
		if (comps[i] instanceof Container) {
			allPaintAll((Container)comps[i]);
		}
	} // outer for(i...)
	Graphics g = c.getGraphics(); 
	c.paintAll(g);
	c.doLayout();
  }
}
