/*
 * Keeps the appended text as a byte buffer with a read position, plus a completion flag, all
 * guarded by this object's monitor, so readers block in read or waitFor until text arrives or the
 * request completes. done stores the server's result and completes with code 0, and destroy
 * completes with the code already held. Once complete, read drains any unread bytes and then
 * returns -1.
 */
package org.renvatec;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.velreto.CommandProcess;
import org.velreto.CommandProcessIS;

/**
 * The CommandProcess of a request sent through LocalSend. The command writes
 * to the stream given with the request; the process's input stream carries
 * only the text appended by its owner and ends when the request is done.
 */

public class LocalProcess implements CommandProcess {
	private Integer pid = null;
	private Object result = null;
	private PrintStream out;
	private byte[] text = new byte[0];
	private int pos = 0;
	private boolean complete = false;
	private int code = 0;

	public LocalProcess(PrintStream out){
		this.out = out;
	}

	void setPid(Integer pid){
		this.pid = pid;
	}

	synchronized void done(Object result){
		this.result = result;
		complete(0);
	}

	public Integer getPid(){
		return pid;
	}

	public Object getObject(){
		return result;
	}

	public InputStream getInputStream(){
		return new CommandProcessIS(this);
	}

	public OutputStream getOutputStream(){
		return out;
	}

	public InputStream getErrorStream(){
		return null;
	}

	public void setOut(PrintStream out){
		this.out = out;
	}

	public synchronized int waitFor() throws InterruptedException {
		while (!complete)
			wait();
		return code;
	}

	public synchronized void wakeup(int reason){
		notifyAll();
	}

	public synchronized void complete(int code){
		this.code = code;
		complete = true;
		notifyAll();
	}

	public synchronized boolean isComplete(){
		return complete;
	}

	public synchronized void appendText(String text){
		byte[] more = text.getBytes();
		// Only unread bytes are kept: with 10 bytes held and 4 read, appending 3 builds a 9-byte
		// buffer and resets pos to 0.
		byte[] all = new byte[this.text.length - pos + more.length];
		System.arraycopy(this.text, pos, all, 0, this.text.length - pos);
		System.arraycopy(more, 0, all, this.text.length - pos, more.length);
		this.text = all;
		pos = 0;
		notifyAll();
	}

	public synchronized int exitValue(){
		return code;
	}

	public void destroy(){
		complete(code);
	}

	public synchronized int available(){
		return text.length - pos;
	}

	public synchronized int read(){
		// Waits only while nothing is unread and the request is open; an interrupt ends the stream
		// with -1 instead of throwing.
		while (pos == text.length && !complete){
			try{
				wait();
			}catch(InterruptedException iex){
				return -1;
			}
		}
		if (pos == text.length)
			return -1;
		// The mask keeps the result in 0 to 255, so a byte 0xFF is not taken for end of stream.
		return text[pos++] & 0xff;
	}
}
