/*
 * Adapts a plain OutputStream to TextDeviceOut. Text given to append or appendText is written to
 * the current stream as bytes. The font, text, quiesce and thread methods do nothing or return
 * null.
 */
package org.velreto.cmdIO;

import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;

public class StreamOSDevice implements TextDeviceOut {

    OutputStream os = null;

    public StreamOSDevice(OutputStream os) { this.os = os; }
    public void setFont(Font f) {}
    public Font getFont() { return null; }
    public void close() throws IOException { os.close(); }
    public void setOutputStream(OutputStream os) { this.os = os; }
    public OutputStream getOutputStream() { return os; }
    public void append(String s) {
	// Encodes with the platform default charset, and write errors are printed rather than thrown.
	byte[] b = s.getBytes();
	try { os.write(b, 0, b.length); }
	catch(IOException ex) { ex.printStackTrace(); }
    }
    public void appendText(String s) { append(s); }
    public void setText(String s) {}
    public String getText() { return null; }
    public void quiesce(boolean state) {}
    public Thread getOutThread() { return null; }
}
