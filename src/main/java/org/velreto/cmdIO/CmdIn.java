package org.velreto.cmdIO;

import java.io.IOException;
import java.io.InputStream;

import org.velreto.psuedoGestalt.Runner;

/**
 * The console's keyboard: lines typed in the entry are queued by putInput and
 * read here. A read blocks until input comes; after end of input (Ctrl-D,
 * putInput(null)) the next read that finds nothing queued gives -1 once.
 * A Runner whose input is piped or redirected, or is another console's
 * keyboard, reads its own in.
 */
public class CmdIn extends InputStream {
	private byte[] buf = new byte[256];
	private int head = 0, tail = 0;
	private boolean eod = false;

	public synchronized void putInput(String s) {
		if (s == null) {
			eod();
			return;
		}
		byte[] b = s.getBytes();
		if (head == tail)
			head = tail = 0;
		if (tail + b.length > buf.length) {
			byte[] nbuf = new byte[Math.max(buf.length, 2 * (tail - head + b.length))];
			System.arraycopy(buf, head, nbuf, 0, tail - head);
			tail -= head;
			head = 0;
			buf = nbuf;
		}
		System.arraycopy(b, 0, buf, tail, b.length);
		tail += b.length;
		notifyAll();
	}

	public synchronized void eod() {
		eod = true;
		notifyAll();
	}

	private InputStream runnerIn() {
		Thread t = Thread.currentThread();
		if (t instanceof Runner && (((Runner) t).isRunnerIn() || ((Runner) t).getIn() instanceof CmdIn) && ((Runner) t).getIn() != this)
			return ((Runner) t).getIn();
		return null;
	}

	public int read() throws IOException {
		InputStream in = runnerIn();
		if (in != null)
			return in.read();
		synchronized (this) {
			if (!waitInput())
				return -1;
			return buf[head++] & 0xff;
		}
	}

	public int read(byte[] b, int off, int len) throws IOException {
		InputStream in = runnerIn();
		if (in != null)
			return in.read(b, off, len);
		if (len == 0)
			return 0;
		synchronized (this) {
			if (!waitInput())
				return -1;
			int n = Math.min(len, tail - head);
			System.arraycopy(buf, head, b, off, n);
			head += n;
			return n;
		}
	}

	public int available() throws IOException {
		InputStream in = runnerIn();
		if (in != null)
			return in.available();
		synchronized (this) {
			return tail - head;
		}
	}

	public void close() throws IOException {
		InputStream in = runnerIn();
		if (in != null)
			in.close();
		// the keyboard itself stays open
	}

	// true when input is queued, false at end of input
	private boolean waitInput() throws IOException {
		while (head == tail && !eod) {
			try {
				wait();
			} catch (InterruptedException ie) {
				throw new java.io.InterruptedIOException();
			}
		}
		if (head == tail) {
			eod = false;
			return false;
		}
		return true;
	}
}
