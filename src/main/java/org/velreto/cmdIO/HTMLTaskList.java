/*
 * Builds an HTML page of running processes in the background and shows it in a JEditorPane.
 * doInBackground loads a Rhino engine and the loader script, then getActiveTasks joins the
 * CocoaMonitor process list with details from an AppleScript and with the pids reported by jps.
 * Each Java process, apart from the one whose command starts with HalfPipe, gets its own page that
 * javaPage fills from script functions run after jmxAttach. Both kinds of page are rendered from
 * CmdJHTML templates into temp files, and done loads the task list into the pane.
 */
package org.velreto.cmdIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JEditorPane;
import javax.swing.SwingWorker;

import org.antlr.stringtemplate.StringTemplate;
import org.velreto.common.Configuration;
import org.velreto.monitor.CocoaMonitor;
import org.velreto.monitor.SysctlInfo;

import us.ixtaro.osx.LogOut;

public class HTMLTaskList extends SwingWorker<Void, Void> implements HTMLCommon
{
	final String contents; 
	private String tasksPath = null;
	final JEditorPane pane;
    /**
     * Static, and replaced by every doInBackground call, so all instances share the manager and
     * engine created last; mps and javaPage read them.
     */
    private static ScriptEngineManager mgr;
    private static ScriptEngine jsEngine;
    static PrintStream syslog = null;

	static {
        // On Mac OS X, status lines go to LogOut; elsewhere they go to standard output.
        if(System.getProperty("os.name").equals("Mac OS X")) {
        	syslog = LogOut.getInstance();
        } else {
        	syslog = System.out;
        }
	}
	public HTMLTaskList(String contents, JEditorPane pane) {
		this.contents = contents; 
		this.pane = pane;
	}
	public Void doInBackground() {
		mgr = new ScriptEngineManager(Thread.currentThread().getContextClassLoader());
		jsEngine = mgr.getEngineByName("rhino");
		// With no Rhino engine, tasksPath stays null and nothing is built.
		if (jsEngine != null) {
			try {
				BufferedReader rdr = new BufferedReader(new InputStreamReader(Configuration.getResourceAsStream("Scripts/loader.js")));
				jsEngine.eval(rdr);
				tasksPath = getActiveTasks(contents);
	        } catch(Exception ex) {
	        	ex.printStackTrace(Configuration.getSysOut());
	        }
		}
		return null;
	}
	public void done() {
		try {
			// Runs on the event thread once doInBackground returns, and turns the temp file path
			// into a file URL for the pane.
			final URL url = new URL("file:///"+tasksPath);
			pane.setPage(url);
		} catch(IOException ioex) {
			ioex.printStackTrace();
		}
	}
    String getActiveTasks(String contents) 
    {
    	File tasks = null;
    	try {
        	tasks = File.createTempFile("tasks", ".html");
    	} catch(IOException ioex) {
    		ioex.printStackTrace();
    		return null;
    	}
    	// Removed when the JVM exits.
    	tasks.deleteOnExit();
    	Hashtable<String, Vector<String>> procmgr;
    	// Boolean.getBoolean is true only when the system property available.AppleScript is set to
    	// true; otherwise no extra process details are looked up.
    	if(Boolean.getBoolean("available.AppleScript")) {
    		syslog.println("CmdJHTML: AppleScript available");
    		procmgr = mps();
    	} else {
    		syslog.println("CmdJHTML: AppleScript is NOT AVAILABLE");
    		procmgr = new Hashtable<String, Vector<String>>();
    	}
    	final ArrayList<String> jps = jps(null);
    	Integer[] javaPids = new Integer[jps.size()];
    	int ownPid = -1;
        for(int i=0; i<javaPids.length; i++) {
        	// The pid is the text before the first space, e.g. 4321 from 4321 Worker. A line whose
        	// first word is not a number throws NumberFormatException, which reaches the catch in
        	// doInBackground.
        	javaPids[i] = Integer.valueOf(jps.get(i).split(" ")[0]);
        }
    	List<Integer> javaTasks = Arrays.asList(javaPids);
        SysctlInfo[] info = CocoaMonitor.getProcessList();
        try {
			for(int i= 0; i<info.length; i++) {
				Integer pid = info[i].getProcessID();
				// Details are keyed by pid string and stored in the order name, creator, path and
				// bundle id, as mps builds them.
				final Vector<?> process = procmgr.get(pid.toString());
				if(process != null) {
					info[i].setName((String)process.elementAt(0));
					info[i].setCreator((String)process.elementAt(1));
					info[i].setPath((String)process.elementAt(2));
					info[i].setBundleID((String)process.elementAt(3));
				}
				if(javaTasks.contains(pid)) {
					// The process whose command starts with HalfPipe is flagged as its own and
					// gets no detail page.
					if(info[i].getProcessCmd().startsWith("HalfPipe")) {
						info[i].setOwnProcess(true);
					} else {
						info[i].setJavaProcess(true);
						try {
							//This creates the temp File so must be done
							File f = File.createTempFile("javatask", ".html");
							info[i].setPage(new URL("file:///"+f.getPath()));
							javaPage(tasks.getPath(), contents, info[i], f);
						} catch(IOException ioex) {
							ioex.printStackTrace();
						}
					}
				}
				//Set java process name
				if(info[i].isJavaProcess()) {
					// A Java process with no name takes the second word of its jps line: 4321
					// Worker gives Worker, and a bare 4321 gives JAVA.
					if(info[i].getName() == null || info[i].getName().equals("")) {
						for(String line : jps) {
							line = line.trim();
		    				String[] words = line.split("\\s+");
		    				if(words[0].equals(pid.toString())) {
		    					if(words.length > 1) {
		    						info[i].setName(words[1]);
		    					} else {
		    						info[i].setName("JAVA");
		    					}
		    				}
		    			}
					}
				}
			}
        } catch(Throwable tossed) {
        	// Catching Throwable around the loop lets the task list still be rendered with
        	// whatever was filled in before a failure.
        	tossed.printStackTrace();
        }
		StringTemplate taskListT = CmdJHTML.getStringTemplate("taskList");
		taskListT.setAttribute("contents", contents);
		final List<SysctlInfo> l = Arrays.asList(info);
		taskListT.setAttribute("info", l);
		try {
	        FileWriter writer = new FileWriter(tasks);
	        String tasksdoc = taskListT.toString();
	        writer.write(tasksdoc, 0, tasksdoc.length());
	        writer.flush();
	        writer.close();        		
	        return tasks.getPath();

		} catch(IOException ioex) {
			ioex.printStackTrace();
		}
		return null;
    }
    private Hashtable<String, Vector<String>> mps() {
    	// Each list returned by the mps.as script holds pid, name, creator, path and bundle id at
    	// positions 0 to 4, and the table maps the pid string to the other four. On an IO or
    	// script error, the entries collected so far are returned.
    	Hashtable<String, Vector<String>> procmgr = new Hashtable<String, Vector<String>>();
    	ScriptEngine engine = mgr.getEngineByName("AppleScript");
  		try {
    		InputStream is = Configuration.getResourceAsStream("Scripts/mps.as");
    		InputStreamReader rdr = new InputStreamReader(is);
    		@SuppressWarnings("unchecked")
    		ArrayList<ArrayList<?>> procs = (ArrayList<ArrayList<?>>)engine.eval(rdr);
    		for(ArrayList<?> proc : procs)
    		{
    			Vector<String> process = new Vector<String>();
    			String name = proc.get(1).toString();
    			process.addElement(name);
    			String creator = proc.get(2).toString();
    			process.addElement(creator);
    			String path = proc.get(3).toString();
    			process.addElement(path);
    			String bundleid = proc.get(4).toString();
    			process.addElement(bundleid);
    			String pid = proc.get(0).toString();
    			procmgr.put(pid, process);
    		}
			return procmgr;
		} catch(IOException ioex) {
			ioex.printStackTrace();
		} catch(ScriptException exception) {
			exception.printStackTrace();
		}
		return procmgr;
	}    
    private void javaPage(String back, String contents, SysctlInfo info, File page) {
    	// jps -l gives the full main class name after each pid, and mainClass stays empty when the
    	// pid is not listed.
    	ArrayList<String> mains = jps(new String[] {"-l"});
    	String pid = Integer.valueOf(info.getProcessID()).toString();
    	ArrayList<ArrayList<String>> threadInfo = new ArrayList<ArrayList<String>>();
    	ArrayList<ArrayList<String>> gcInfo = new ArrayList<ArrayList<String>>();
    	ArrayList<String> options = new ArrayList<String>();
    	JITInfo jitinfo = new JITInfo();
    	ArrayList<ArrayList<String>> heapInfo = null;
    	String mainClass = "";
		for(String line : mains) {
			line = line.trim();
			String[] words = line.split("\\s+");
			if(words[0].equals(pid)) {
				if(words.length > 1) {
					mainClass = words[1];
				}
			}
		}
    	// Processes whose main class contains LoaderLaunchStub or Jps are not attached to, so
    	// their page shows the default empty values.
    	if( !mainClass.contains("LoaderLaunchStub") && !mainClass.contains("Jps")) {
	    	try {
	    		// jmxAttach is called first, with the pid as a quoted string, and the other
	    		// functions are evaluated after it in this order. If any call throws
	    		// ScriptException, the remaining values keep their defaults: empty lists, an empty
	    		// JITInfo and null heap info.
	    		jsEngine.eval("jmxAttach('"+pid+"');");
				threadInfo = (ArrayList<ArrayList<String>>)jsEngine.eval("getThread10()");
				gcInfo = (ArrayList<ArrayList<String>>)jsEngine.eval("getGCInfo()");
				options = (ArrayList<String>)jsEngine.eval("getArgs()");
				jitinfo = new JITInfo((ArrayList<String>)jsEngine.eval("compilerInfo()"));
				heapInfo = (ArrayList<ArrayList<String>>)jsEngine.eval("attachedHeap10()");
			} catch(ScriptException scex) {
				syslog.println(scex);
				scex.printStackTrace(Configuration.getSysOut());
			}
    	}
		StringTemplate javaTaskT = CmdJHTML.getStringTemplate("javaTask");
		// back carries the task-list file path into the Java page.
		javaTaskT.setAttribute("back",  back);
		javaTaskT.setAttribute("contents", contents);
		javaTaskT.setAttribute("info", info);
		javaTaskT.setAttribute("tinfo", threadInfo);
		javaTaskT.setAttribute("gcinfo", gcInfo);
		javaTaskT.setAttribute("heapinfo", heapInfo);
		javaTaskT.setAttribute("mainClass", mainClass);
		javaTaskT.setAttribute("options", options);
		javaTaskT.setAttribute("jitinfo", jitinfo);
		try {
	        FileWriter writer = new FileWriter(page);
	        String pageSource = javaTaskT.toString();
	        writer.write(pageSource, 0, pageSource.length());
	        writer.flush();
	        writer.close();        		
		} catch(IOException ioex) {
			ioex.printStackTrace();
		}
	}
}
