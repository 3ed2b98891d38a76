/*
 * Routes everything printed through the overridden print, println and write methods to a swappable
 * TextDeviceOut as text, rather than to the configured system output stream given to the
 * PrintStream superclass. Each call converts its argument to a String at once and appends it to
 * the device, so nothing is buffered here. Font access and close are passed through to the current
 * device as well.
 */
package org.velreto.cmdIO;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.velreto.common.Configuration;

/**
 * Extends PrintStream to allow writing to a TextDeviceOut.
 *
 */
public class PrintDeviceOut extends PrintStream implements Serializable {

    /**
     * Target for every overridden output method; it can be replaced at any time through setDevice,
     * and later calls then write to the new device.
     */
    TextDeviceOut tdo;

    public PrintDeviceOut(TextDeviceOut t) throws IOException {
        // The superclass gets the configured system output, but the overridden methods bypass it
        // and write to tdo instead.
        super(Configuration.getSysOut());
        tdo = t;
    }

    public synchronized void setDevice(TextDeviceOut t) {
        tdo = t;
    }

    public synchronized TextDeviceOut getDevice() {
        return tdo;
    }

    public Font getFont() {
        return tdo.getFont();
    }

    public void setFont(Font f) {
        tdo.setFont(f);
    }

    /**
     * Closes only the device and discards any exception it throws; the superclass stream is not
     * closed here.
     */
    public void close() {
        try {
            tdo.close();
        } catch (Exception e) {
        }
    }

    public void print(boolean b) {
        String s = new Boolean(b).toString();
        tdo.appendText(s);
    }

    public void print(char c) {
        String s = new Character(c).toString();
        tdo.appendText(s);
    }

    public void print(int i) {
        String s = Integer.toString(i);
        tdo.appendText(s);
    }

    public void print(long l) {
        String s = Long.toString(l);
        tdo.appendText(s);
    }

    public void print(float f) {
        String s = Float.toString(f);
        tdo.appendText(s);
    }

    public void print(double d) {
        String s = Double.toString(d);
        tdo.appendText(s);
    }

    public void print(char[] s) {
        tdo.appendText(new String(s));
    }

    public void print(String s) {
        tdo.appendText(s);
    }

    public void print(Object o) {
        String s = String.valueOf(o);
        tdo.appendText(s);
    }

    public void println(boolean b) {
        // Each println builds the text plus a trailing "\n" and appends it in one call, so the
        // value and its newline reach the device together.
        String s = new Boolean(b).toString() + "\n";
        tdo.appendText(s);
    }

    public void println(char c) {
        String s = new Character(c).toString() + "\n";
        tdo.appendText(s);
    }

    public void println(int i) {
        String s = Integer.toString(i) + "\n";
        tdo.appendText(s);
    }

    public void println(long l) {
        String s = Long.toString(l) + "\n";
        tdo.appendText(s);
    }

    public void println(float f) {
        String s = Float.toString(f) + "\n";
        tdo.appendText(s);
    }

    public void println(double d) {
        String s = Double.toString(d) + "\n";
        tdo.appendText(s);
    }

    public void println(char[] s) {
        tdo.appendText(new String(s) + "\n");
    }

    public void println() {
        tdo.appendText("\n");
    }

    public void println(String s) {
        tdo.appendText(s + "\n");
    }

    public void println(Object o) {
        String s = new StringBuffer(String.valueOf(o)).append("\n").toString();
        tdo.appendText(s);
    }

    /**
     * The int is cast straight to a char, so a byte value of 65 appends "A", and each byte becomes
     * one character with no multi-byte decoding.
     */
    public void write(int b) {
        char[] c = {(char) b};
        tdo.appendText(new String(c));
    }

    public void write(byte[] b, int o, int l) {
        // Decodes bytes o through o+l-1 with the platform default charset.
        tdo.appendText(new String(b, o, l));
    }

    /**
     * Nothing is held back between calls, so there is nothing to flush.
     */
    public void flush() {
    }

    /**
     * No fields are written; the method only prints a trace line to System.out.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        System.out.println("PrintDeviceOut - writeObject");
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        System.out.println("PrintDeviceOut - readObject");
    }
}
