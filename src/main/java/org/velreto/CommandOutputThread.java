/*
 * Pumps the bytes a CommandProcess provides as input into that same process's output stream on a
 * dedicated, named thread. The constructor starts the thread at once, so callers only create the
 * object. Copying goes on until the input reaches end of stream or a read fails.
 */
package org.velreto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.velreto.common.Configuration;

/**
 * Copies a process's input stream to its output stream on its own thread.
 */

public class CommandOutputThread extends Thread {
    CommandProcess process = null;

    /**
     * starts copying the process inputstream to its outputstream
     * @param process
     */
    public CommandOutputThread(CommandProcess process) {
        // A null process is reported as a stack trace on the configured system output.
        if(process == null) {
            new Exception("CommandOutputThread: with null process").printStackTrace(Configuration
                    .getSysOut());
        }
        this.process = process;
        setName(new StringBuilder("CommandOutputThread[Process ")
                .append(process.getPid()).append("]").toString());
        start();
    }

    public void run() {
        output();
    }

    /**
     * output input stream to process output stream
     */
    public void output() {
        int stdoutLen = 0;
        OutputStream out = process.getOutputStream();
        // With no output stream the bytes go to System.out instead.
        if(out == null) {
            Configuration.getSysOut().println(
                            "CommandOutputThread: output with null process stream");
            out = System.out;
        }
        InputStream inout = process.getInputStream();
        byte buffer[] = new byte[256];

        while(true) {
            try {
                // Reads at most 256 bytes per pass: a positive count is written out, zero loops
                // again, and -1 ends the thread.
                stdoutLen = inout.read(buffer, 0, buffer.length);
            } catch(IOException ioex) {
                ioex.printStackTrace();
                break;
            }
            if(stdoutLen > 0) {
                try {
                    out.write(buffer, 0, stdoutLen);
                } catch(IOException ioex) {
                    // A failed write is printed and copying goes on; only read failures stop the
                    // loop.
                    ioex.printStackTrace();
                }
            } else if(stdoutLen < 0) {
                break;
            }
        }
    }
}
