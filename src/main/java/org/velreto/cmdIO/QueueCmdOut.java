/*
 * Captures printed output in memory as a queue of strings instead of writing it anywhere. Print
 * calls add text to a pending line buffer. Each println first moves any pending text into the
 * queue as its own entry, then adds the new value followed by "\n" as a separate entry, so
 * print("a") then println(5) leaves "a" and "5\n". Flush moves pending text into the queue, and
 * getOutput hands the live queue to the caller.
 */
package org.velreto.cmdIO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayDeque;

/**
 * Collects printed output as a queue of lines.
 */
public class QueueCmdOut extends PrintStream 
    implements Serializable, CommandOutput {

    /**
     * Also passed to the superclass, but none of the overridden methods write to it.
     */
    PrintStream original = null;
    static final long serialVersionUID = 960439530117937829L;
    /**
     * Set by close; close does not move pending line text into the queue.
     */
    private boolean closed = false;
    /**
     * Each entry is either text moved from line or one println value ending in "\n".
     */
    private final ArrayDeque<String> output =
	new ArrayDeque<String>();
    /**
     * Text from print calls since the last println or flush.
     */
    private final StringBuilder line = new StringBuilder();

    public QueueCmdOut(PrintStream original) throws IOException
    {
	super(original);
	this.original = original;
    }

    public QueueCmdOut() throws IOException { this(System.out); }

    /**
     * Returns the deque itself rather than a copy, so a caller that drains it removes entries from
     * this object.
     */
    public ArrayDeque<String> getOutput() { return output; }

    /**
     * Builds a new instance on each call, wrapping System.out; it returns null if the constructor
     * throws.
     */
    public static QueueCmdOut getInstance() {
	try { return new QueueCmdOut(); }
	catch(IOException ioex) { ioex.printStackTrace(); return null; }
    }

    public void close() { closed = true;}

    public void print(boolean b) { line.append(Boolean.toString(b)); }

    public void print(char c) { line.append(Character.toString(c)); }

    public void print(int i) { line.append(Integer.toString(i)); }

    public void print(long l) { line.append(Long.toString(l)); }

    public void print(float f) { line.append(Float.toString(f)); }

    public void print(double d) { line.append(Double.toString(d)); }

    public void print(char[] s) { line.append(s); }

    public void print(String s) { line.append(s); }

    /**
     * StringBuilder.append(Object) adds "null" for a null argument.
     */
    public void print(Object o) { line.append(o); }
    
    public void println(boolean b)
    {
	// An empty buffer adds no entry, so only non-empty pending text becomes its own entry ahead of
	// the println value.
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(Boolean.toString(b) + "\n");
    }

    public void println(char c)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(Character.toString(c) + "\n");
    }

    public void println(int i)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(Integer.toString(i) + "\n");
    }

    public void println(long l)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(Long.toString(l) + "\n");
    }

    public void println(float f)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(Float.toString(f) + "\n");
    }

    public void println(double d)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(Double.toString(d) + "\n");
    }

    public void println(char[] s)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(new String(s) + "\n");
    }

    public void println()
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	// With no value, the entry is just "\n": print("x") then println() leaves "x" and "\n".
	output.add("\n");
    }

    public void println(String s)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(s + "\n");
    }

    public void println(Object o)
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
	output.add(String.valueOf(o) + "\n");
    }
    
    /**
     * The cast makes each byte one character, so 65 buffers "A"; bytes are not decoded as
     * multi-byte text.
     */
    public void write(int b) { print((char)b); }

    /**
     * The bytes are decoded with the platform default charset and buffered like any other print.
     */
    public void write(byte[] b, int o, int l) { print(new String(b, o, l)); }

    /**
     * The same move println does first; calling it again with an empty buffer adds nothing.
     */
    public void flush()
    {
	if(line.length() > 0) {
	    output.add(line.toString());
	    line.setLength(0);
	}
    }
    /**
     * No fields are written; the method only prints a trace line to System.out.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
	System.out.println("CmdOut - writeObject");
    }

    private void readObject(ObjectInputStream in) throws IOException,
	ClassNotFoundException {
	System.out.println("CmdOut - readObject");
    }
}
