/*
 * Follows a log file on a background thread by running tail -f and echoing each line to standard
 * output unless accepted rejects it. The constructor registers the object for exit notification
 * and starts the thread, so monitoring begins as soon as it is built. run restarts tail whenever
 * its output ends, until exit sets done, destroys the process and interrupts the thread.
 */
package org.velreto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.velreto.common.Configuration;
import org.velreto.common.ExitListener;

public class TailLogger extends Thread implements ExitListener {

	String last_line = "";
	String path = null;
	private boolean done = false;
        Process proc = null;
	ArrayList filters = new ArrayList();

	public TailLogger(String path) {
		this.path = path;
		this.setName("[TailLogger - " + path + "] log monitor thread");
		Configuration.addExitListener(this);
		this.start();
	}

	/**
	 * Returns true, keeping the line, when Accept does not appear; for example, an ipfw line
	 * containing Deny is kept and one containing Accept is dropped.
	 */
	private boolean ipfwAccepted(String line) {
		if(line.indexOf("Accept") > -1) {
			return false;
		} else {
			return true;
		}
	}

	public synchronized void addFilter(TailLoggerFilter filter) {
		this.filters.add(filter);
	}

	public synchronized void removeFilter(TailLoggerFilter filter) {
		// If the filter is not in the list, indexOf gives -1 and ArrayList.remove then throws
		// IndexOutOfBoundsException.
		this.filters.remove(this.filters.indexOf(filter));
	}

	/**
	 * Checks run in this order: the application must be active, the line must be non-null, the
	 * filters get the first say, then fixed noise texts are dropped, and ipfw lines are judged by
	 * ipfwAccepted.
	 */
	private boolean accepted(String line) {
		// only pass lines through while the application is running
		if(Configuration.getStatus() != Configuration.ACTIVE) {
			return false;
		}
		if(line == null) {
			return false;
		}

		// The first filter that returns CONSUMED drops the line, and later filters are not asked.
		if(filters.size() > 0) {
			for(int i = 0; i < filters.size(); i++) {
				if(((TailLoggerFilter)filters.get(i)).handled(line) == TailLoggerFilter.CONSUMED) {
					return false;
				}
			}
		}

		if(line.indexOf("WARNING: Duplicate name in Manifest: Name") > -1) {
			return false;
		}

		if(line.indexOf("java.util.jar.Attributes read") > -1) {
			return false;
		}

		if(line.indexOf("Invalid color: colored pattern specified") > -1){
			return false;
		}

		if(line.indexOf("FINER: RMI TCP") > -1) {
			return false;
		}

		if(line.indexOf("ipfw") > -1) {
			return this.ipfwAccepted(line);
		}

		return true;
	}

        public void exit() {
		// done is set before the process is destroyed, so when readLine then returns null, run
		// sees done and leaves both loops instead of starting tail again.
		this.done = true;
                synchronized(this) {
                    if(this.proc != null) this.proc.destroy();
                    this.interrupt();
                }

		if(filters.size() > 0) {
			for(int i = 0; i < filters.size(); i++) {
				((TailLoggerFilter)filters.get(i)).exit();
			}
		}
        }

	public void run() {
		try {
			do {
				// Each pass starts a new tail process and stores it in proc, which exit uses to
				// stop it.
				proc = Runtime.getRuntime().exec(new String[] {"tail", "-f", path});
				InputStream inout = proc.getInputStream();
				BufferedReader ordr = new BufferedReader(new InputStreamReader(inout));

				while (!done) {
					String out_line = ordr.readLine();
					if(out_line == null) {
						// tail has ended: start it again a second later
						try { Thread.sleep(1000); } catch(InterruptedException iex) {}
						break;
					}
					if(this.accepted(out_line)) {
                                                System.out.println(out_line);
					}
				}
			} while (!done);
			// the tail of an exit that came before it was started
			proc.destroy();
                } catch(Throwable tossed) {
                        tossed.printStackTrace();
                }
	}
}
