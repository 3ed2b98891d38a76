/*
 * Evaluates each named Ruby file in order with one JRuby engine, setting the engine's file name
 * first so script errors name their source; an unreadable file or a script error stops the
 * remaining files.
 */
package us.ixtaro.scripting;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs Ruby files in the JRuby script engine.
 */
public class rbs {

	public static void main(String[] files) throws IOException, ScriptException {
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("jruby");
		for (String file : files) {
			engine.put(ScriptEngine.FILENAME, file);
			try (Reader rdr = Files.newBufferedReader(Paths.get(file))) {
				engine.eval(rdr);
			}
		}
	}
}
