/*
 * A PrintStream whose print, println, write and close calls go to a TextInterfaceOut for a text
 * device, not to the stream given to the constructor. Before writing, these methods and flush
 * check whether the current thread is a Runner with its own output enabled. If that output is a
 * different stream, they pass the call on to it, so a Runner's text goes to its own stream. The
 * String, Object, no-argument println, write(int) and flush calls skip that check when this stream
 * is the scheduler output from Configuration, and then always act locally.
 */
package org.velreto.cmdIO;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.Runner;

public class CmdOut extends PrintStream implements Serializable
{
	/**
	 * Set only by the two-argument constructor; the one-argument form leaves it null.
	 */
	PrintStream original = null;
	/**
	 * Every local write goes through this wrapper, and setDevice swaps the device behind it
	 * without replacing the wrapper.
	 */
	TextInterfaceOut textout;
	InputStream in = null;
	public CmdOut(TextDeviceOut ti, PrintStream original) throws IOException {
		// The superclass receives original, but the overridden methods below write to textout
		// rather than to it.
		super(original);
		this.original = original;
		textout = new TextInterfaceOut(ti);
	}
	public CmdOut(TextDeviceOut ti) throws IOException {
		super(System.out);
		textout = new TextInterfaceOut(ti);
	}
	/**
	 * setDevice and getDevice hold this stream's lock, but the print and write methods do not take
	 * it.
	 */
	public synchronized void setDevice(TextDeviceOut tdo) {
		textout.setDevice(tdo);
	}
	public synchronized TextDeviceOut getDevice() {
		return textout.getDevice();
	}
	/** The keyboard of the console this output is shown in. */
	public void setIn(InputStream in) {
		this.in = in;
	}
	public InputStream getIn() {
		return in;
	}
	public Font getFont() {
		return textout.getFont();
	}
	public void setFont(Font f) {
		textout.setFont(f);
	}
	/**
	 * close follows the same routing: inside a Runner with its own output, that stream is closed
	 * instead, and an IOException from textout is only printed.
	 */
	public void close() {
		Thread t = Thread.currentThread();
		// Any thread whose name starts with Runner is cast to Runner, so such a thread must be a
		// Runner or a ClassCastException is thrown. The getOut() != this test keeps a stream from
		// forwarding to itself, which would recurse without end.
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().close();
			return;
		}
		try {
			textout.close();
		} catch(IOException ioex) {
			ioex.printStackTrace();
		}
	}
	public void print(boolean b) {
		Thread t = Thread.currentThread();
		// Example: a Runner with runner output on, whose getOut() returns stream B, calls
		// A.print(true). A forwards to B.print(true), and B sees getOut() == B and writes to its
		// own textout.
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().print(b);
			return;
		} else {
		}
		textout.print(b);
	}
	public void print(char c) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().print(c);
			return;
		} else {
		}
		textout.print(c);
	}
	public void print(int i) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().print(i);
			return;
		} else {
		}
		textout.print(i);
	}
	public void print(long l) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().print(l);
			return;
		} else {
		}
		textout.print(l);
	}
	public void print(float f) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().print(f);
			return;
		} else {
		}
		textout.print(f);
	}
	public void print(double d) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().print(d);
			return;
		} else {
		}
		textout.print(d);
	}
	public void print(char s[]) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().print(s);
			return;
		} else {
		}
		textout.print(s);
	}
	public void print(String s) {
		Thread t = Thread.currentThread();
		// As the scheduler output, this stream keeps the text even when a Runner prints to it; the
		// print overloads for primitives and char arrays have no such bypass and always route.
		if(this.equals(Configuration.getSchedOut())) {
		} else {
			if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
				((Runner)t).getOut().print(s);
				return;
			} else {
			}
		}
		textout.print(s);
	}
	public void print(Object obj) {
		Thread t = Thread.currentThread();
		if(this.equals(Configuration.getSchedOut())) {
		} else {
			if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
				((Runner)t).getOut().print(obj);
				return;
			} else {
			}
		}
		textout.print(obj);
	}
	public void println(boolean b) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().println(b);
			return;
		} else {
		}
		textout.println(b);
	}
	public void println(char c) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().println(c);
			return;
		} else {
		}
		textout.println(c);
	}
	public void println(int i) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			if(((Runner)t).getOut().equals(this)) {
				throw new IllegalStateException("println int recursion");
			}
			((Runner)t).getOut().println(i);
			return;
		} else {
		}
		textout.println(i);
	}
	public void println(long l) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().println(l);
			return;
		} else {
		}
		textout.println(l);
	}
	public void println(float f) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().println(f);
			return;
		} else {
		}
		textout.println(f);
	}
	public void println(double d) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().println(d);
			return;
		} else {
		}
		textout.println(d);
	}
	public void println(char s[]) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().println(s);
			return;
		} else {
		}
		textout.println(s);
	}
	public void println() {
		Thread t = Thread.currentThread();
		if(this.equals(Configuration.getSchedOut())) {
		} else {
			if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
				((Runner)t).getOut().println();
				return;
			} else {
			}
		}
		textout.println();
	}
	public void println(String s) {
		Thread t = Thread.currentThread();
		if(this.equals(Configuration.getSchedOut())) {
		} else {
			if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
				if(((Runner)t).getOut().equals(this)) {
					throw new IllegalStateException("Recursive println for -> "+s);
				}
				((Runner)t).getOut().println(s);
				return;
			} else {
			}
		}
		textout.println(s);
	}
	public void println(Object obj) {
		Thread t = Thread.currentThread();
		if(this.equals(Configuration.getSchedOut())) {
		} else {
			if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
				if(((Runner)t).getOut().equals(this)) {
					throw new IllegalStateException("Recursive println for -> "+obj);
				}
				((Runner)t).getOut().println(obj);
				return;
			} else {
			}
		}
		textout.println(obj);
	}
	/**
	 * Read straight from the wrapper with no Runner routing, so it reports this stream's own
	 * cursor.
	 */
	public int getCursorLoc() {
		return textout.getCursorLoc();
	}
	public void write(int b) {
		Thread t = Thread.currentThread();
		if(this.equals(Configuration.getSchedOut())) {
		} else {
			if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
				((Runner)t).getOut().write(b);
				return;
			}
		}
		textout.write(b);
		
	}
	public void write(byte buf[], int o, int l) {
		Thread t = Thread.currentThread();
		if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
			((Runner)t).getOut().write(buf, o, l);
			return;
		} else {
		}
		textout.write(buf, o, l);
	}
	public void flush() {
		Thread t = Thread.currentThread();
		// When the call is not forwarded, nothing further is done here.
		if(this.equals(Configuration.getSchedOut())) {
		} else {
			if(t.getName().startsWith("Runner") && ((Runner)t).isRunnerOut() && ((Runner)t).getOut() != this) {
				((Runner)t).getOut().flush();
				return;
			}
		}
	}
	/**
	 * Serialization writes and reads no fields of this stream and only logs a line to standard
	 * output.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {	
		System.out.println("CmdOut - writeObject");
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
		System.out.println("CmdOut - readObject");
	}
}
