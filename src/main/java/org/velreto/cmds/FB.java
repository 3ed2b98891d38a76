package org.velreto.cmds;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class FB {

			static final String script1 = "return do shell script \"defaults read /Applications/Safari.app/Contents/Info LSEnvironment\"";
			static final String script2 = "return do shell script \"defaults read ~/.MacOSX/environment DYLD_INSERT_LIBRARIES\"";

	public static void main(String[] args) {

		boolean suspect = false;

		ScriptEngineManager factory =
										new ScriptEngineManager(Thread.currentThread().getClass().getClassLoader());
		ScriptEngine engine = factory.getEngineByName("AppleScript");

		try {
			engine.eval(script1);
			// can get here if is valid Safari string with LSEnv
			suspect=true;
		} catch (ScriptException scex) {
			// if this is a string that says it was not found then it is not suspect
			if (scex.getMessage().indexOf("does not exist") == -1) {
				suspect=true;
			} else {
				scex.printStackTrace();
			}
		}

		if (suspect) {

			System.out.println("***********************************************");
			System.out.println("Flashback virus check appears suspect on Safari LSEnvironment check");
			System.out.println("Suggest referring to the following URL for more information...");
			System.out.println("http://www.slashgear.com/mac-flashback-trojan-manual-clean-up-detailed-05221723/");

		} else {

			try {
				engine.eval(script2);
				// can get here if DYLD_INSERT_LIBRARIES is set in the user environment
				suspect=true;
			} catch (ScriptException scex) {
				// if this is a string that says it was not found then it is not suspect
				if (scex.getMessage().indexOf("does not exist") == -1) {
					suspect=true;
				} else {
					scex.printStackTrace();
				}
			}

			if (suspect) {

				System.out.println("***********************************************");
				System.out.println("Flashback virus check appears suspect on DYLD_INSERT_LIBRARIES check");
				System.out.println("Suggest referring to the following URL for more information...");
				System.out.println("http://www.slashgear.com/mac-flashback-trojan-manual-clean-up-detailed-05221723/");

			}
		}

		if (!suspect) {

			System.out.println("***********************************************");
			System.out.println("The Flashback virus does NOT appear to be present");
			System.out.println("Refer to the following for more information if desired...");
			System.out.println("http://www.slashgear.com/mac-flashback-trojan-manual-clean-up-detailed-05221723/");

		}

		System.out.println("***********************************************");

	}
}
