/*
 * Adapts a CommandProcess to the InputStream API by forwarding read and available to the process;
 * close leaves the process untouched, and mark and reset are reported as unsupported.
 */
package org.velreto;

import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper inputstream around a process.
 */

public class CommandProcessIS extends InputStream {
    CommandProcess process;
    public CommandProcessIS(CommandProcess process) {
        this.process = process;
    }
    public int available() throws IOException {
        return process.available();
    }
    public void close() throws IOException {
        
    }
    public boolean markSupported() {
        return false;
    }
    public int read() throws IOException {
        return process.read();
    }
}
