/*
 * Interface taking text lines one at a time, plus an exit call.
 */
package org.velreto;

public interface TailLoggerFilter {
	/**
	 * Int result code, matching the int that handled returns.
	 */
	public final static int CONSUMED = 1;
	public int handled(String line);
	public void exit();
}
