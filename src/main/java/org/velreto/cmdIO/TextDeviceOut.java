/*
 * Interface only, with no behaviour of its own: implementers keep a font and readable, replaceable
 * text, accept appended strings, expose an output stream and a thread, and accept a quiesce flag.
 */
package org.velreto.cmdIO;

import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;

public interface TextDeviceOut
{

    public abstract void setFont(Font f);

    public abstract Font getFont();

    public abstract String getText();

    public abstract void setText(String s);

    public abstract void append(String s);

    public abstract void appendText(String text);

    public abstract void close() throws IOException;

    /**
     * Nothing here says whether close() also closes this stream.
     */
    public abstract void setOutputStream(OutputStream o);

    public abstract OutputStream getOutputStream();

    public Thread getOutThread();

    public void quiesce(boolean b);
}
