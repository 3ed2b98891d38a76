package org.velreto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * a command process is an instance of a command which has been invoked
 * normally via a method wrapper "getProcess" in an instance of a
 * CommandServer.
 * 
 */

public interface CommandProcess  {
    /**
     * returns the process id as a Integer
     * 
     * @return Integer
     */

    public Integer getPid();

    /**
     * returns an java.lang.Object which is the "wrappered" object. A command
     * may return any object so long as it can be represented as an extension of
     * java.lang.Object.
     * 
     * @return Object
     */

    public Object getObject();

    /**
     * returns the InputStream which is the source of stdin for the process.
     * 
     * @return InputStream
     */

    public InputStream getInputStream();

    /**
     * returns the OutputStream of the process.
     * 
     * @return OutputStream
     */

    public OutputStream getOutputStream();

    /**
     * returns the ErrorStream of the process.
     * 
     * @return InputStream
     */

    public InputStream getErrorStream();

    public void setOut(PrintStream out);

    public int waitFor() throws InterruptedException;

    public void wakeup(int reason);

    public void complete(int code);

    /**
     * returns true when process has completed
     * 
     * @return boolean
     */

    public boolean isComplete();

    /**
     * called by the process owner in order to indicate more text to be consumed
     * via the inputStream of the process.
     * 
     * @param text
     */

    public void appendText(String text);

    public int exitValue();
    /**
     * enables the process to be removed and destroyed so that it cannot
     * consume varaible external resources. generally used internally in a service.
     */
    public void destroy();

    public int available();

    public int read() throws IOException;
}
