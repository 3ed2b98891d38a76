package org.velreto.cmds;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Counts characters, words and lines of one file, or of standard input when no path is given.
 */
public class wc
{
	boolean cntchars = false;
	boolean cntwords = false;
	boolean cntlines = false;
	boolean pErr = false;

	int nchars = 0;
	int nwords = 0;
	int nlines = 0;

	public wc()
	{
	}

	public static void main(String args[])
	{
		int idx = 0;
		wc counter = new wc();
		StringBuffer path = null;
		boolean switched = false;
		// With no switches all three counts are printed; any switch limits output to the counts
		// named.
		boolean dochars = true, dowords = true, dolines = true;
		boolean ckchars = false, ckwords = false, cklines = false;

		// pull off any options
		while (idx < args.length && args[idx].startsWith("-")) {
			if (args[idx].startsWith("--"))
				counter.gnuType(args[idx]);
			else
				counter.unixType(args[idx]);

			// check the results of each switch and abort if something is amiss
			switched = true;
			// An unknown switch stops before any input is read.
			if (counter.pErr)
				return;
			if (counter.cntchars)
				ckchars = true;
			if (counter.cntwords)
				ckwords = true;
			if (counter.cntlines)
				cklines = true;
			++idx;
		}

		// Deal with the results of command processing
		if (switched) {
			dochars = ckchars;
			dowords = ckwords;
			dolines = cklines;
		}

		// join the remaining arguments into the path
		if (idx < args.length) {
			// Remaining arguments are joined with single spaces into one path, so only one file is
			// read.
			path = new StringBuffer(args[idx++]);
			while (idx < args.length)
				path.append(" " + args[idx++]);
		}

		// dispatch to the correct helper method
		if (path != null) {
			// from file
			try {
				BufferedReader rdr;
				InputStreamReader isr;

				isr = new FileReader(path.toString());
				rdr = new BufferedReader(isr);
				// ready() is also false for an empty file, which therefore reports missing input
				// and prints no counts.
				if (!rdr.ready()) {
					System.out.println("wc: missing or invalid input for file " +
							path.toString());
					rdr.close();
					return;
				}

				String line = null;
				while (rdr.ready()) {
					line = rdr.readLine();
					counter.count(line);
				}

				// close up the file handles
				rdr.close();
			} catch (java.io.IOException ioex) {
				ioex.printStackTrace();
			} 
		} else {
			// from System.in
			try {
				BufferedReader rdr;
				InputStreamReader isr;

				isr = new InputStreamReader(System.in);
				rdr = new BufferedReader(isr);

				try {
					// Any non-null seed lets the loop start; it ends when readLine returns null at
					// end of input.
					String line = "SEED";
					while (line != null) {
						line = rdr.readLine();
						if (line != null) {
							counter.count(line);
						}
					}
				} catch (IOException ioex) {
					ioex.printStackTrace();
				} catch (Throwable tossed) {
					tossed.printStackTrace();
				}

				// close up the file handles
				rdr.close();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			} 
		}

		// print the results
		if (dochars)
			System.out.println("wc: chars - " + counter.nchars);
		if (dowords)
			System.out.println("wc: words - " + counter.nwords);
		if (dolines)
			System.out.println("wc: lines - " + counter.nlines);
	}

	/**
	 * "--cl" is parsed as "-cl"; a long word such as "--lines" is read letter by letter and fails
	 * on 'i'.
	 */
	void gnuType(String arg)
	{
		// drop the extra dash and parse it like the short-flag form
		unixType(arg.substring(1));
	}

	void unixType(String arg)
	{
		// strip the dash
		String parsee = arg.substring(1);

		// parse for switches
		for (int i=0; i < parsee.length(); i++) {
			// Letters may be combined, as in "-cwl"; parsing stops at the first unknown letter.
			if (parsee.charAt(i) == 'c')
				cntchars = true;
			else if (parsee.charAt(i) == 'w')
				cntwords = true;
			else if (parsee.charAt(i) == 'l')
				cntlines = true;
			else {
				pErr = true;
				System.out.println("wc: Unknown switch: " + parsee.charAt(i));
				break;
			}
		}
	}

	/**
	 * readLine strips line terminators, so "ab cd" adds 5 chars, 2 words and 1 line; words are
	 * split on whitespace.
	 */
	void count(String line)
	{
		// char counts
		nchars += line.length();

		// word coutns
		StringTokenizer toker = new StringTokenizer(line);
		nwords += toker.countTokens();
		
		// line count
		nlines++;
	}
}
