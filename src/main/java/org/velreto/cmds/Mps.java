/*
 * Lists processes by evaluating the bundled Scripts/mps.as with the AppleScript engine. Each
 * result row holds pid, name, creator, path and bundle id in that order. Each row prints as one
 * tab-separated line, with the bundle id moved ahead of the creator. As a StyledInterface, it
 * names the mono style.
 */
package org.velreto.cmds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.text.DefaultStyledDocument;

import org.velreto.common.Configuration;
import org.velreto.widgets.impl.StyledInterface;

public class Mps implements StyledInterface {

	public Mps() { }

	public static void main(String[] args) {

		ScriptEngineManager factory =
				new ScriptEngineManager(Thread.currentThread().getClass().getClassLoader());
		ScriptEngine engine = factory.getEngineByName("AppleScript");

		try {
			InputStream is = Configuration.getResourceAsStream("Scripts/mps.as");
			// just read this script into the engine
			InputStreamReader rdr = new InputStreamReader(is);
			// The cast is unchecked, so the script's result must come back as nested ArrayLists.
			ArrayList<ArrayList<?>> procs =
							(ArrayList<ArrayList<?>>) engine.eval(rdr);
			for(ArrayList<?> proc: procs) {
				String pid = proc.get(0).toString();
				String name = proc.get(1).toString();
				String creator = proc.get(2).toString();
				String path = proc.get(3).toString();
				String bundleid = proc.get(4).toString();
				// short names get an extra tab to keep columns aligned
				if (name.length() > 10) {
					System.out.println(pid+"\t"+name+"\t"+bundleid+"\t"+creator+"\t"+path);
				} else {
					System.out.println(pid+"\t"+name+"\t\t"+bundleid+"\t"+creator+"\t"+path);
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} catch (ScriptException exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public String getStyleName() {
		return "mono";
	}

	@Override
	public boolean style(String text, DefaultStyledDocument doc, int offset) {
		// TODO implement style here if desired
		return false;
	}
}
