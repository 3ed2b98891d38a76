package us.ixtaro.osx.eio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

/**
 * File helpers for the application: the file attribute views of the file
 * system and their attributes, through java.nio; open and quit of an
 * application hand on to the host's open(1) and osascript(1).
 */
public class FileHelper {

	public static Iterable<String> getViews() {
		return new TreeSet<>(FileSystems.getDefault().supportedFileAttributeViews());
	}

	/**
	 * The attribute names of a view, as the root of the file system has them.
	 */
	public static Iterable<String> listAttributes(String view) {
		Set<String> names = new TreeSet<>();
		Path root = FileSystems.getDefault().getRootDirectories().iterator().next();
		try {
			names.addAll(Files.readAttributes(root, view + ":*").keySet());
		} catch (IOException | RuntimeException ex) {
			// a view this file system names but can't read here
		}
		return names;
	}

	public static Object getAttribute(Path path, String attr, String view) throws IOException {
		Object value = Files.getAttribute(path, view + ":" + attr);
		// user-defined attributes come back as bytes
		if (value instanceof byte[])
			return new String((byte[]) value, StandardCharsets.UTF_8);
		return value;
	}

	/**
	 * Opens (launches) the application at appPath.
	 */
	public static void open(String appPath) {
		run("open", "-g", appPath);
	}

	/**
	 * Asks the application appName to quit.
	 */
	public static void quit(String appName) {
		run("osascript", "-e", "tell application \"" + appName + "\" to quit");
	}

	private static void run(String... cmd) {
		try {
			new ProcessBuilder(cmd).inheritIO().start().waitFor();
		} catch (IOException | InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
