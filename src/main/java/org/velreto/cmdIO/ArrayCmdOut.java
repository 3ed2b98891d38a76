/*
 * Collects everything printed through this PrintStream into an in-memory list of lines rather than
 * sending it on to a device. The print and write calls add text to a pending line buffer. The
 * println, flush and close calls move that text into the list, splitting it on newlines where it
 * has any. getOutput hands out the list itself. The serialization hooks write and read no state.
 */
package org.velreto.cmdIO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.velreto.common.Configuration;

public class ArrayCmdOut extends PrintStream implements Serializable, CommandOutput {
    /**
     * The wrapped stream goes to the superclass and is also kept here; the print and println
     * overrides in this class never write to it.
     */
    PrintStream original = null;
    /**
     * False once a print call has added text to the buffer; close checks it to decide whether to
     * flush.
     */
    private boolean flushed = true;
    static final long serialVersionUID = -1674642240621020485L;

    /**
     * Completed lines in order; getOutput returns this same list, so a caller sees lines added
     * later.
     */
    private final ArrayList<String> output = new ArrayList<String>();
    /**
     * Text from print calls that no println or flush has ended yet.
     */
    private final StringBuilder line = new StringBuilder();

    /**
     * Shared by all instances; the post-increment lets the values 0 to 24 through, so the byte
     * dump in write(byte[],int,int) is logged at most 25 times.
     */
    public static int debugCnt = 0;

    public ArrayCmdOut(PrintStream original) throws IOException {
        super(original);
        this.original = original;
    }

    public ArrayCmdOut() throws IOException {
        this(System.out);
    }

    public java.util.ArrayList<String> getOutput() {
        return output;
    }

    /**
     * Prints the stack trace and returns null rather than throwing when construction fails.
     */
    public static ArrayCmdOut getInstance() {
        try {
            return new ArrayCmdOut();
        } catch (IOException ioex) {
            ioex.printStackTrace();
            return null;
        }
    }

    public void close() {
        if (!flushed) flush();
    }

    public void print(boolean b) {
        flushed = false;
        line.append(Boolean.toString(b));
    }

    public void print(char c) {
        flushed = false;
        line.append(Character.toString(c));
    }

    public void print(int i) {
        flushed = false;
        line.append(Integer.toString(i));
    }

    public void print(long l) {
        flushed = false;
        line.append(Long.toString(l));
    }

    public void print(float f) {
        flushed = false;
        line.append(Float.toString(f));
    }

    public void print(double d) {
        flushed = false;
        line.append(Double.toString(d));
    }

    public void print(char[] s) {
        flushed = false;
        line.append(s);
    }

    public void print(String s) {
        flushed = false;
        line.append(s);
    }

    public void print(Object o) {
        flushed = false;
        line.append(o);
    }

    public void println(boolean b) {
        println(Boolean.toString(b));
    }

    public void println(char c) {
        println(Character.toString(c));
    }

    public void println(int i) {
        println(Integer.toString(i));
    }

    public void println(long l) {
        println(Long.toString(l));
    }

    public void println(float f) {
        println(Float.toString(f));
    }

    public void println(double d) {
        println(Double.toString(d));
    }

    public void println(char[] s) {
        println(new String(s));
    }

    /**
     * With nothing pending no line is added, so a bare println never stores an empty entry.
     */
    public void println() {
        if (line.length() > 0) lineOut(line.toString());
    }

    public void println(String s) {
        s = line.append(s).toString(); // the pending text and s are one line
        line.setLength(0);
        // Text with a newline goes through lineOut, which trims the pieces and drops empty ones; a
        // plain line is stored untrimmed, so println("  a ") keeps its spaces while println("a\n
        // b") gives "a" and "b".
        if (s.indexOf('\n') > -1) lineOut(s);
        else output.add(s);
    }

    public void println(Object o) {
        println(String.valueOf(o));
    }

    public void write(int b) {
        // The int is cast to a char, so the value 10 enters the buffer as a newline, to be split
        // out later by flush or println.
        print((char) b);
    }

    public void write(byte[] b, int o, int l) {
        try {
            String s = new String(b, o, l, "US-ASCII");
            // An empty decode is not printed; it only logs the array length and its hex form to
            // the configured system output, within the debugCnt limit.
            if (s.length() == 0) {
                if (debugCnt++ < 25) Configuration.getSysOut().println("b " + b.length + (new BigInteger(b).toString(16)));
            }
            else print(s);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
  
    }

    public void flush() {
        if (line.length() > 0) lineOut(line.toString());
    }

    private void lineOut(String s) {
        // Splitting on \n leaves a trailing \r on each piece and trim removes it, so "x\r\ny"
        // gives "x" and "y".
        for (String element : s.split("\\n")) {
            if (element.length() > 0) output.add(element.trim());
        }
        // println() and flush pass the buffer's text here without clearing it themselves, so it
        // must be cleared here.
        line.setLength(0);
    }

    // IO of '*this*'

    private void writeObject(ObjectOutputStream out) throws IOException {
        // only logs the call
        System.out.println("CmdOut - writeObject");
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // only logs the call
        System.out.println("CmdOut - readObject");
    }
}
