/*
 * Collects text in memory: append, appendText and setText encode strings into the inherited byte
 * buffer, and getText decodes everything buffered and clears it, so each call returns only text
 * written since the previous call.
 */
package org.velreto.cmdIO;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayOSDevice extends ByteArrayOutputStream implements TextDeviceOut {

    int readcnt = 0;

    public void setFont(Font f) {}
    public Font getFont() {
        return null;
    }

    public String getText() {
        // get the string then reset the buffer
        String s = new String(buf, 0, count);
        reset();
        return s;
    }
    public void close() throws IOException {
    }
    public void setOutputStream(OutputStream os) {
         // The device is its own output stream, as getOutputStream returns this, so replacing it
         // is refused by throwing.
         throw new NullPointerException("ByteArrayOSDevice: can't reset output stream");
    }
    public OutputStream getOutputStream() {
        return this;
    }
    public void append(String s) {
        // getBytes uses the platform default charset, the same one getText decodes with.
        byte[] b = s.getBytes();
        write(b, 0, b.length);
        
    }
    
    public void appendText(String s) {
        append(s);
    }
    
    public void flush() throws IOException {
    }
   
    public synchronized void setText(String s) {
        // Clearing first makes the buffer hold exactly s.
        reset();
        append(s);
    }
    
    public void quiesce(boolean state) {}

    public Thread getOutThread() {return Thread.currentThread();}
}
