package org.velreto.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.velreto.cmdIO.StreamOSDevice;
import org.velreto.cmdIO.TextDeviceOut;
import org.quartz.Scheduler;

/**
 * holds state for the configuration system. 
 */

public class Configuration {
	
	private static TextDeviceOut deviceOut = null;
	/**
	 * Captured at class load, before setOut or setIn replace the system streams, so getSysOut and
	 * getSysIn keep the originals.
	 */
	private static final PrintStream out = System.out;
	private static final InputStream in = System.in;
	private static PrintStream configout = null;
	private static PrintStream schedout = null;
	private static InputStream configin = null;
	private static Vector<ExitListener> exitlisteners = new Vector();
	private static Scheduler scheduler = null;
	// requested classpath
	private static final String classpath = System.getProperty("java.class.path");
	public static final int STARTING = 1;
	public static final int ACTIVE = 2;
	private static int status = STARTING;
	
	/**
	 * Sets the status.
	 * @param status The status to set
	 */
	public static void setStatus(int status) {
		Configuration.status = status;
	}

	/**
	 * Returns the status.
	 * @return int
	 */
	public static int getStatus() {
		return status;
	}

	public static void setOut(PrintStream ps) {
		// Only the first call takes effect. Standard output and standard error are both redirected
		// to the same stream.
		if (configout == null) {
			new Exception("Configuration setOut" + ps);
		 	configout = ps;
			System.setOut(configout);
			System.setErr(configout);
		}
	}
	
	public static void setSchedOut(PrintStream ps) {
		if(schedout == null)
			schedout = ps;
	}
	
	public static PrintStream getSchedOut(){
		return schedout;
	}
	
	public static void setScheduler(Scheduler schedulerIn){
		scheduler = schedulerIn;
	}
	
	public static Scheduler getScheduler(){
		return scheduler;
	}
	
	/**
		*  Gets the out
		* @return Returns a PrintStream
		*/
	public static PrintStream getSysOut() {
		return out;
	}
  
   /**
	 * returns configout, the stream set by setOut.
	 *
	 */
	public static PrintStream getOut() {
		return configout;
	}

	public static void setIn(InputStream is) {
		// Only the first call takes effect; later streams are ignored.
		if (configin == null) {
			configin = is;
			System.setIn(is);
		}
	}
  
  /**
		*  Gets the in
		* @return Returns an InputStream
		*/
	public static InputStream getSysIn() {
		return in;
	}
	
	/**
		*  Gets the in
		* @return Returns an InputStream
		*/
	public static InputStream getIn() {
		return configin;
	}

  /**
   * returns an inputstream for a file.  Looks first in
   * the local file system, followed by
   * the Thread's context class loader.
   * @param name the name of the file or resource
   * without leading seperator
   */
  public static InputStream getResourceAsStream(String name)
    throws FileNotFoundException {
    // A null name yields the current System.in, which is the stream from setIn if that was called.
    if (name == null)
      return System.in;
    InputStream is = null;
    try {
      // if a filename is specified check the local file system
      is = new FileInputStream(name);
    } catch (FileNotFoundException fe) {}; // its ok
    
    if (is == null) {
      // go on to context
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      URL url = cl.getResource(name);
      if (url == null)
        throw new FileNotFoundException("Couldn't open file \"" + name + "\".");
      String protocol = url.getProtocol();
      try {
        // Jar resources are read through the connection; others are turned into a file path. Any
        // failure ends as FileNotFoundException carrying only the name.
        if (protocol.equals("jar")) {
          JarURLConnection conn = (JarURLConnection)url.openConnection();
		  is = conn.getInputStream();
        }
        else {
          String path = new File(url.toURI()).getPath();
          if (path != null) {
            is = new FileInputStream(path);
          }
          else
            throw new FileNotFoundException("Couldn't open file \"" + name +
              "\". Path \"" + path + "\"");
        }
      }
      catch (Exception ex) {
        throw new FileNotFoundException("Couldn't open file \"" + name + "\".");
      }
    }
    return is;
  } // method getResourceAsStream end
  
  public static void setDeviceOut(TextDeviceOut device){
  	deviceOut = device;
  }
  
  public static TextDeviceOut getDeviceOut(){
  	// Built once from the stream given to setOut; if setOut has not been called yet, it wraps
  	// null.
  	if(deviceOut == null)
		deviceOut = new StreamOSDevice(getOut());
	return deviceOut;
  }

  /**
  	* returns the original java.class.path at the time Configuration was first
  	*    referenced.
  	*/
  public static String getOriginalPath(){
  	return classpath;
  }
  
  /**
   * Listeners are notified in insertion order and stay registered afterwards.
   */
  public static void shutdown(){
  	
  	Enumeration<ExitListener> e = exitlisteners.elements();
  	while(e.hasMoreElements())
  		e.nextElement().exit();
  }
  
  public static void removeExitListener(ExitListener l){
	exitlisteners.removeElement(l);
  }
  
  public static void addExitListener(ExitListener l){
  	// Duplicates are rejected, so each listener is notified at most once per shutdown.
  	if(! exitlisteners.contains(l))
	  exitlisteners.addElement(l);
  }
} // Configuration class end
