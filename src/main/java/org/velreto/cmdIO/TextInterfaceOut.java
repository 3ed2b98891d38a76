/*
 * Turns print, println and write calls into text appended through the current device's output
 * thread, which out() fetches on each call. Each print or println stores the length of the text it
 * appended in lllen, and getCursorLoc returns that value. println counts its newline: println(42)
 * appends "42\n" and stores 3, while println() stores 0. setDevice swaps the device under the
 * object lock and registers this stream with the new device, as the constructor does with the
 * first.
 */
package org.velreto.cmdIO;

import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class TextInterfaceOut extends OutputStream implements Serializable
{
  TextDeviceOut text;
  int lllen;

  public TextInterfaceOut(TextDeviceOut text)
  {
    this.text = text;
    this.text.setOutputStream(this);
  }

  /**
   * If closing the old device fails, the error is only printed and the swap still goes ahead.
   */
  public synchronized void setDevice(TextDeviceOut tdo)

  {
    try
    {
      text.close();
    }
    catch (IOException ioex)
    {
      ioex.printStackTrace();
    }
    text = tdo;
    text.setOutputStream(this);
  }

  public synchronized TextDeviceOut getDevice()
  {
    return text;
  }

  public Font getFont()
  {
    return text.getFont();
  }

  public void setFont(Font f)
  {
    text.setFont(f);
  }

  /**
   * The device's output thread must be a CmdOutThread, or the cast throws ClassCastException.
   */
  public CmdOutThread out()
  {
    return (CmdOutThread) text.getOutThread();
  }

  /**
   * OutputStream.close does nothing, so the device stays open; only setDevice closes a device.
   */
  public void close() throws IOException
  {
    super.close();
  }

  public void print(boolean b)
  {
    String s = (new Boolean(b)).toString();
    lllen = s.length();
    out().appendText(s);
  }

  public void print(char c)
  {
    String s = (new Character(c)).toString();
    lllen = s.length();
    out().appendText(s);
  }

  public void print(int i)
  {
    String s = Integer.toString(i);
    lllen = s.length();
    out().appendText(s);
  }

  public void print(long l)
  {
    String s = Long.toString(l);
    lllen = s.length();
    out().appendText(s);
  }

  public void print(float f)
  {
    String s = Float.toString(f);
    lllen = s.length();
    out().appendText(s);
  }

  public void print(double d)
  {
    String s = Double.toString(d);
    lllen = s.length();
    out().appendText(s);
  }

  public void print(char[] s)
  {
    lllen = s.length;
    out().appendText(new String(s));
  }

  public void print(String s)
  {
    lllen = s.length();
    out().appendText(s);
  }

  public void print(Object o)
  {
    String s = o.toString();
    lllen = s.length();
    out().appendText(s);
  }

  public void println(boolean b)
  {
    String s = (new Boolean(b)).toString() + "\n";
    lllen = s.length();
    out().appendText(s);
  }

  public void println(char c)
  {
    String s = (new Character(c)).toString() + "\n";
    lllen = s.length();
    out().appendText(s);
  }

  public void println(int i)
  {
    String s = Integer.toString(i) + "\n";
    lllen = s.length();
    out().appendText(s);
  }

  public void println(long l)
  {
    String s = Long.toString(l) + "\n";
    lllen = s.length();
    out().appendText(s);
  }

  public void println(float f)
  {
    String s = Float.toString(f) + "\n";
    lllen = s.length();
    out().appendText(s);
  }

  public void println(double d)
  {
    String s = Double.toString(d) + "\n";
    lllen = s.length();
    out().appendText(s);
  }

  public void println(char[] s)
  {
    // The +1 counts the newline appended below.
    lllen = s.length + 1;
    out().appendText(new String(s) + "\n");
  }

  public void println()
  {
    lllen = 0;
    out().appendText("\n");
  }

  public void println(String s)
  {
    // A null string appends "null\n" but leaves lllen at its previous value.
    if (s == null)
    {
      out().appendText("null\n");
      return;
    }
    lllen = s.length() + 1;
    out().appendText(s + "\n");
  }

  public void println(Object o)
  {
    if (o == null)
    {
      out().appendText("null\n");
      return;
    }
    String s = (new StringBuffer(o.toString())).append("\n").toString();
    lllen = s.length();
    out().appendText(s);
  }

  public int getCursorLoc()
  {
    return lllen;
  }

  /**
   * The int is cast straight to one char with no charset decoding, and neither write method
   * updates lllen.
   */
  public void write(int b)
  {
    char[] c =
    { (char) b };
    out().appendText(new String(c));
  }

  public void write(byte[] b, int o, int l)
  {
    // Decodes the slice with the platform's default charset.
    out().appendText(new String(b, o, l));
  }

}
