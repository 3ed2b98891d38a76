package org.renvatec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.Properties;
import java.util.Vector;

import org.velreto.CommandParser;
import org.velreto.cmdIO.CmdOut;
import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.GestaltInvoker;
import org.velreto.psuedoGestalt.Runner;

import steevcoco.util.FIFO;

/**
 * Singleton thread that works through queued local requests: commands for
 * the command parser or reflective method calls.
 */

public final class LocalServer extends Thread {
	private static int served=0;
    private static LocalServer instance;

	private boolean done = false;
	private boolean active = false;
	private FIFO queue = new FIFO();
	private Integer current = 0;

	private static final GestaltInvoker invoker = new GestaltInvoker();

    private LocalServer() {
		super("[Local Server]");

    	// Properties are set before the worker thread starts handling requests.
    	initProperties();
        start();
        
		Configuration.getSysOut().println("LocalServer");
    }

    public static void main(String[] args){
        instance = new LocalServer();
    }

	void initProperties(){
		// System properties act as defaults; the entries put and loaded below override them.
		Properties props = new Properties(System.getProperties());
		
		// Ensure that parse class is blanked out
		props.put("alias.parse", "none");
		props.put("set.parse", "none");

		// Load default property values
		try{
			// a command.properties here first: the Resources tab stores edits there
			InputStream is = Configuration.getResourceAsStream("command.properties");

			BufferedInputStream bis = new BufferedInputStream(is);
			props.load(bis);
		}catch(IOException ioex){
			ioex.printStackTrace();
		}

		String osname = System.getProperty("os.name");
		if(osname.equals("Mac OS X")){
			props.put("APP", ".app"); 
		}
		
		// Replaces the system properties with the merged set, so the new values become visible
		// process-wide.
		System.setProperties(props);
		
		if(osname.equals("Mac OS")){
			// The leading separator is dropped so the search finds the end of the first path
			// segment: "/home/x" gives USERROOT "/home".
			String userroot = System.getProperty("user.dir").substring(1);
			int seppos = userroot.indexOf(File.separator);
			if(seppos == -1)
				userroot = File.separator + userroot;
			else
				userroot = File.separator + userroot.substring(0, seppos);
			GestaltEnv.addSysProp("USERROOT", userroot);
		}
	}

    /**
     * Singleton reference for local server.
     * @return LocalServer that can be used for local invocations
     */
    public static LocalServer getInstance(){
        if (instance == null)
            instance = new LocalServer();
        return instance;
    }

	public synchronized void complete(){
		done = true;
		notifyAll();
	}
	public Object fire(LocalEvent evt){
		// Requests are numbered from 1 in arrival order; this number is returned to the caller.
		Integer pid = ++served;
		LocalParm parm = new LocalParm(pid,evt);
		queue.push(parm);
		// A busy worker keeps draining the queue on its own, so it needs waking only while idle.
		if (!active){
			synchronized (this){
				notifyAll();
			}
		}
		// Only Runner threads block until their request is done; other callers get the request
		// number back at once.
		if (Thread.currentThread() instanceof Runner){
			try{
				synchronized(this){
					// until the server has done this request
					while (!parm.done)
						wait();
				}
			}catch(InterruptedException iex){
				iex.printStackTrace();
			}
		}
		return pid;
	}
    /**
     * Executes a queued request: either invokes a method by reflection,
     * or passes a command to the command parser and executes it.
     *
     * @param localParm contains the name of the method to be invoked, or a
     *                  a command for the parser to parse and execute.
     * @see CommandParser
     */
    public Object run(LocalParm localParm){
		int index = 0;
		int count = 0;
		LocalEvent evt = localParm.getEvent();
		// Set before the request runs so hookup returns this request's number.
		current = localParm.pid;
        try{
            Object parm = evt.getParm();
            if (parm instanceof String){
                String request = (String) parm;
				// "stop" sets done; the worker exits once the queue is empty.
				if (request.equals("stop")){
					System.out.println("LocalServer: stopping...");
					complete();
				    return new Integer(0);
				}
                try{
					if (request.equals("ping"))
						return new Integer(0);

					return new Integer(command(request,evt.getSync(),evt.getOutputStream(),evt.getErrorStream()));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return new Integer(0);
            }
            else if (parm instanceof Vector){
                boolean isStatic = false;
                boolean bestMatch = false;
				Vector parmlist = (Vector) parm;

				String invokeopt = (String) parmlist.elementAt(index);
				if (invokeopt.equals("invoke(best)"))
					bestMatch = true;

                count = parmlist.size();

                // Class name
				index++;
                String classname = (String) parmlist.elementAt(index);

                // Constructor parm count
				index++;
                int cnstcnt = ((Integer) parmlist.elementAt(index)).intValue();

                // Constructor arguments
                Object[] cnstargs = new Object[cnstcnt];
                if (cnstcnt > 0){
					for(int i=0; i < cnstcnt; i++){
						index++;
						cnstargs[i] = parmlist.elementAt(index);
						// A constructor argument equal to "NULL" marks the call as static, so no
						// instance is built.
						if (cnstargs[i] instanceof String && cnstargs[i].equals("NULL")){
							isStatic = true;
						}
					}
				}

                index++;
                // Method to call
                String method = parmlist.elementAt(index).toString();

                index++;
                // Now we know parm count
                Object[] parms = new Object[count - index];
                for(int i=0; i<parms.length; i++){
                    parms[i] = parmlist.elementAt(index + i);
			        // An array argument is sent as "[" plus an element class name, then its
			        // length, then its elements. For "[java.lang.String", 2, "a", "b", one
			        // String[2] replaces those four entries.
			        if (parms[i] instanceof String && ((String)parms[i]).startsWith("[")){
						int curridx = i + index;
						// parmlist[i+index] holds the array type
						curridx++;
						// Next comes the number of elements in the array
						int arraylen = ((Integer) parmlist.elementAt(curridx)).intValue();
						// Strip off leading [
						String cname = ((String)parms[i]).substring(1);
						Class c = Class.forName(cname);
						Object oarray = Array.newInstance(c,arraylen);
						// Array data starts at parmlist[curridx + aitem];
						curridx++;
						for(int aitem=0; aitem<arraylen; aitem++){
							Object parmobj = parmlist.elementAt(curridx + aitem);
		                    Array.set(oarray,aitem,parmobj);
						}
						parms[i] = oarray;
						// the parms after it follow its data
						index += arraylen + 1;
						// New parms array drops the array length and data but
						// keeps all elements up to and including this one
						Object[] newparms = new Object[parms.length - arraylen - 1];
						// Slots after i stay empty here; the next iterations refill them from
						// parmlist using the advanced index.
						System.arraycopy(parms,0,newparms,0,i+1);
						parms = newparms;
					}
                }

                try{
                    if (isStatic){
						if (method.equals("main")){
							 // For a static main, the first argument must already be a String[],
							 // which the array encoding above supplies.
							 Runner r  = GestaltClasses.getRunner(classname,(String [] ) parms[0],evt.getSync() ? 0 : Runner.ASYNC,bestMatch);
							 if (r != null){
								try{
		                    	    return new Integer(hookup(new Runner[]{r},evt.getSync(),evt.getOutputStream(),evt.getErrorStream()));
								}catch(Throwable tossed){
									tossed.printStackTrace();
									tossed.printStackTrace(Configuration.getSysOut());
								}
							}
						} else {
                        	GestaltClasses.invoke(classname,method,parms,bestMatch);
						}
                    }
                    else {
                        GestaltClasses.invoke(classname,cnstargs,method,parms,bestMatch);
                    }
                }
                catch(Throwable tossed){
                    tossed.printStackTrace();
                } 
            }
            else{
                System.out.println("Unknown request " + parm);
            }
        }
        catch(Throwable tossed){
            tossed.printStackTrace();
        }
        return new Integer(0);
    }

    public int command(String cmd, boolean sync, OutputStream os, OutputStream err){
        CommandParser parser = new CommandParser();
        parser.setDefaultAsync(sync ? 0 : Runner.ASYNC);
        Runner[] runs = parser.parse(cmd);

        // A null result or any null runner means nothing is run and 0 is returned.
        if (runs == null){
            // Error? Or comment?
            return 0;
        }
        else {
            for(int i=0; i < runs.length; i++)
                if (runs[i] == null)
                    return 0;
        }

        // Wrap methods
        return hookup(runs,sync,os,err);
    }

    private int hookup(Runner[] runs, boolean sync, OutputStream os, OutputStream err){
        int pid = current;
        // A null output stays null, so runners keep their own out; other streams get an
        // auto-flushing PrintStream.
        PrintStream ps = (os == null || os instanceof PrintStream) ? (PrintStream) os : new PrintStream(os, true);
        for(int i=0; i < runs.length; i++){
	        if (err != null){
				if (!(err instanceof PrintStream)){
					// The wrapped stream replaces err, so later runners share the same wrapper.
					err = new PrintStream(err);
				}
				runs[i].setErr((PrintStream) err);
				} else {
				// With no error stream, errors go to the output stream, which may be null.
				runs[i].setErr(ps);
			}
            // the given stream is the out of a runner that is not piped or redirected
            if (ps != null && !runs[i].isRunnerOut())
                runs[i].setOut(ps);
            // a console's commands read what is typed in that console
            if (ps instanceof CmdOut && !runs[i].isRunnerIn())
                runs[i].setIn(((CmdOut) ps).getIn());
            // an asynchronous request runs all; else each runs as parsed ("&" or not)
            if (!sync)
                runs[i].setAsync(true);
            this.mainByName(runs[i]);
        }
        return pid;
    }

    public void mainByName(Runner runner) {
        runner.setInvoker(invoker);
        try{
            invoker.exec(runner);
        }catch(Throwable tossed){
            tossed.printStackTrace();
        }
    }
    
	public void run(){
		// The done flag is checked only after the queue is drained, so requests queued before
		// "stop" still run.
		do {
			active=true;
			while(queue.getSize() > 0){
				LocalParm parm = (LocalParm) queue.pop();
				parm.getEvent().complete(run(parm));
				synchronized(this){
					// Set under the lock after the event is completed, so a Runner waiting in fire
					// sees the result first.
					parm.done = true;
					notifyAll();
				}
			}
			active = false;
			block();
		} while (!done);
	}
	private void block(){
		synchronized(this){
			try{
				// Skips the wait if work is already queued or the server is stopping; an interrupt
				// just ends the wait and the loop checks again.
				if (queue.getSize() == 0 && !done)
					this.wait();
			}catch(InterruptedException iex){}
		}
	}
	private class LocalParm {
		LocalEvent evt;
		Integer pid;
		boolean done = false;

		LocalParm(Integer pid, LocalEvent evt){
			this.pid = pid;
			this.evt = evt;
		}

		LocalEvent getEvent(){
			return evt;
		}

	}
}
