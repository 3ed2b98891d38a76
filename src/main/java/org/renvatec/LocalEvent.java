package org.renvatec;

import java.io.OutputStream;

/**
 * A request queued on the LocalServer: a command line (String) or an invoke
 * request (Vector), with the streams its output goes to and the process that
 * waits for it.
 */

public class LocalEvent {
	private Object parm;
	private boolean sync;
	private OutputStream out;
	private OutputStream err;
	private LocalProcess process;

	public LocalEvent(Object parm, boolean sync, OutputStream out, OutputStream err, LocalProcess process){
		this.parm = parm;
		this.sync = sync;
		this.out = out;
		this.err = err;
		this.process = process;
	}

	public Object getParm(){
		return parm;
	}

	public boolean getSync(){
		return sync;
	}

	public OutputStream getOutputStream(){
		return out;
	}

	public OutputStream getErrorStream(){
		return err;
	}

	/**
	 * The server is done with the request: hand the result to the process.
	 */
	public void complete(Object result){
		if (process != null)
			process.done(result);
	}
}
