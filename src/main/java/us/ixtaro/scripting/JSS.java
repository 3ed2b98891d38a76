package us.ixtaro.scripting;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs JavaScript files in the Rhino script engine, with a class loader for
 * the Java classes the scripts use.
 */
public class JSS {

	public static void mainWithLoader(String[] files, ClassLoader loader) throws IOException, ScriptException {
		Thread t = Thread.currentThread();
		ClassLoader before = t.getContextClassLoader();
		// Rhino finds the scripts' Java classes through the context loader
		t.setContextClassLoader(loader);
		try {
			ScriptEngine engine = new ScriptEngineManager(loader).getEngineByName("rhino");
			for (String file : files) {
				engine.put(ScriptEngine.FILENAME, file);
				try (Reader rdr = Files.newBufferedReader(Paths.get(file))) {
					engine.eval(rdr);
				}
			}
		} finally {
			t.setContextClassLoader(before);
		}
	}
}
