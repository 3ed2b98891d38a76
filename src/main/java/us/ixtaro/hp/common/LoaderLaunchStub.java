package us.ixtaro.hp.common;

import java.nio.file.Path;

import org.velreto.cmds.PropertiesLoader;
import org.velreto.psuedoGestalt.GestaltEnv;

/**
 * Adds the files dropped on the application to the running program: a jar
 * joins the class path, where the command search finds its classes by their
 * short names; a properties file joins the system properties.
 */
public class LoaderLaunchStub {

	public static synchronized void addJar(Path jar) {
		String cpath = GestaltEnv.currCPath();
		String entry = jar.toAbsolutePath().toString();
		for (String e : cpath.split(GestaltEnv.pathSep())) {
			if (e.equals(entry))
				return;
		}
		GestaltEnv.setSysProp("java.class.path", cpath + GestaltEnv.pathSep() + entry);
	}

	public static void addProperties(Path properties) {
		PropertiesLoader.main(new String[] { properties.toString() });
	}
}
