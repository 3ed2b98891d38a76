/*
 * Starts an external command from an argument array, merges its error output into discarded
 * standard output, and blocks until it exits.
 */
package org.velreto.plugins;

public abstract class LaunchHandler {

	public static void attach(String name, String[] args) {
        try {
          Process proc = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
          proc.waitFor();
        }
        catch (Throwable tossed) {
          tossed.printStackTrace();
        }
    }
}
