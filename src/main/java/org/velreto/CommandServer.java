package org.velreto;

import java.io.PrintStream;
import java.util.Vector;

import org.velreto.widgets.ConsoleInterface;

/**
 * The interface to a server for dispatching commands.
 */

public interface CommandServer {
    
    public CommandProcess getProcess(Vector<Object> args, boolean asynch, PrintStream out)
    throws Exception;

    public CommandProcess getProcess(Vector<Object> args, boolean asynch,
            PrintStream out, PrintStream err) throws Exception;
    
    public CommandProcess getProcess(String args, boolean asynch, PrintStream out)
    throws Exception;

    public CommandProcess getProcess(String args, boolean asynch,
            PrintStream out, PrintStream err) throws Exception;

    public String getServerName();
    
    /**
     * define your activate method to return a console ... or null if
     * you don't have a console
     */

    public ConsoleInterface activate();
    public void deactivate();
    public ConsoleInterface getConsole();

}
