/*
 * PrintStream wrapping another stream, System.out by default, that passes output straight through.
 */
package org.velreto.cmdIO;

import java.io.PrintStream;

public class ProgressCmdOut extends PrintStream {

    private PrintStream original = null;

    public ProgressCmdOut(PrintStream original)
    {
	super(original);
	this.original = original;
    }

    public ProgressCmdOut() { this(System.out); }
}
