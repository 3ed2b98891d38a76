package org.velreto.cmds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs a script through the engine named "AppleScript" and prints the value the script evaluates
 * to.
 */
public class As {

	public As() { }

	public static void main(String[] args) {

		StringBuilder code = new StringBuilder();
		ScriptEngineManager factory =
				new ScriptEngineManager(Thread.currentThread().getClass().getClassLoader());
		ScriptEngine engine = factory.getEngineByName("AppleScript");

		// Where the script comes from: no args reads stdin, and two or more args each become one
		// line. A single arg is read as a file path if that file exists, or else used as the
		// script text.
		if (args.length == 0) {

			// build object with contents from stdin
			BufferedReader kb =
							new BufferedReader(new InputStreamReader(System.in));
			// read stdin to the end of input
			String line="";
			String NL = "\n";
			while ( line !=null) {
				// Reset before each read so a failed read ends the loop instead of appending the
				// previous line again.
				line = null;
				try {
					line = kb.readLine();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
				if (line != null) {
					// continue with script
					code.append(line).append(NL);
				}
			}
		} else if (args.length != 1) {

			for (int i=0; i<args.length; i++) {
				code.append("\t\t").append(args[i]).append("\n");
			}

		} else {

			// Otherwise test validity of this string as a file
			File f = new File(args[0]);

			if (f.exists()) {

				try {
					BufferedReader kb = new BufferedReader(new FileReader(args[0]));
					// read file to the end
					String line="";
					String NL = "\n";
					while ( line !=null) {
						line = null;
						try {
							line = kb.readLine();
						} catch (IOException ioex) {
							ioex.printStackTrace();
						}
						if (line != null) {
							// continue with script
							code.append(line).append(NL);
						}
					}

				} catch (FileNotFoundException exc) {
					// this shouldn't happen
				}

			} else {

				// otherwise the argument itself is the script
				code.append(args[0]);
			}
		}

		try {
			System.out.println(engine.eval(code.toString()));
		} catch (ScriptException exception) {
			exception.printStackTrace();
		}
	}
}
