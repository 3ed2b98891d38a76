package org.velreto.plugins;

public abstract class LaunchHandler {

	public static void attach(String name, String[] args) {
        try {
          Process proc = Runtime.getRuntime().exec(args);
          proc.waitFor();
        }
        catch (Throwable tossed) {
          tossed.printStackTrace();
        }
    }
}
