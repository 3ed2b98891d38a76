/*
 * Routes standard input by calling thread. A thread whose name starts with "Runner" is cast to
 * Runner and reads from that Runner's own input stream. Other threads use the stream that
 * Configuration.getSysIn returns. The array reads, markSupported and close skip the Runner stream
 * when it is this router itself. They then fall back to System.in when that is not this router,
 * and otherwise to the configured stream.
 */
package org.velreto.cmdIO;

import java.io.IOException;
import java.io.InputStream;

import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.Runner;

public class SysInRouter extends InputStream {

    
    
    public int available() throws IOException {

	Thread t = Thread.currentThread();

	// The name prefix is the only test, so any thread named "Runner…" must really be a Runner or
	// the cast fails.
	if(t.getName().startsWith("Runner"))
	    return ((Runner)t).getIn().available();
	return (Configuration.getSysIn().available());
    }

    public int read() throws IOException {

	Thread t = Thread.currentThread();

	// Unlike the array reads, this one does not check whether the Runner stream is this router.
	if(t.getName().startsWith("Runner"))
	    return ((Runner)t).getIn().read();
	if(t.getName().startsWith("Runner") && !System.in.equals(this))
	    return System.in.read();
	return (Configuration.getSysIn().read());
    }

    public synchronized int read(byte[] b) throws IOException {
	
	Thread t = Thread.currentThread();

	// Comparing with this keeps a Runner whose input is this router from calling back into it
	// endlessly.
	if(t.getName().startsWith("Runner") && !((Runner)t).getIn().equals(this))
	    return ((Runner)t).getIn().read(b);
	if(t.getName().startsWith("Runner") && !System.in.equals(this))
	    return System.in.read(b);
	return (Configuration.getSysIn().read(b));
    }

    public boolean markSupported() {

	Thread t = Thread.currentThread();

	if(t.getName().startsWith("Runner") && !((Runner)t).getIn().equals(this))
	    return ((Runner)t).getIn().markSupported();
	if(t.getName().startsWith("Runner") && !System.in.equals(this))
	    return System.in.markSupported();
	return (Configuration.getSysIn().markSupported());

    }

    /**
     * Only Runner threads close anything here; the configured stream is never closed by this
     * method.
     */
    public void close() throws IOException {
	
	Thread t = Thread.currentThread();

	if(t.getName().startsWith("Runner") && !((Runner)t).getIn().equals(this))
	    ((Runner)t).getIn().close();
	else if(t.getName().startsWith("Runner") && !System.in.equals(this))
	    System.in.close();
    }

    /**
     * Only the two array reads are synchronized on the router.
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
	
	Thread t = Thread.currentThread();

	if(t.getName().startsWith("Runner") && !((Runner)t).getIn().equals(this))
	    return ((Runner)t).getIn().read(b, off, len);
	if(t.getName().startsWith("Runner") && !System.in.equals(this)) {
	    return System.in.read(b, off, len);
	}
	return (Configuration.getSysIn().read(b, off, len));
    }
}
