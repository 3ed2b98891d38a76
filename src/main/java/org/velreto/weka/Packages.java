package org.velreto.weka;

import java.io.File;
import java.util.HashMap;

/**
 * <code>WEKA package finder</code>
 * 
 * Finds jar files of WEKA packages in the user's wekafiles/packages directory
 * and prints each directory together with one jar found in it.
 */
public class Packages {

	// part 1 of the user package path
	private static final String HOME = System.getProperty("user.home");
	private static final String FS = System.getProperty("file.separator");
	// part 2 of package path
	private static final String packagePath = "wekafiles/packages";

	/**
	 * @param args
	 *            Not used
	 */
	public static void main(String[] args) {

		// iterate over all files in the directory
		// if the file is a jar file, remember it
		// else if the file is a directory, recurse
		// else skip the file
		StringBuilder sb = new StringBuilder(HOME);
		sb.append(FS).append(packagePath);
		File packageDir = new File(sb.toString());
		HashMap<String, String> pkgs = new HashMap<String, String>();
		listJars(packageDir, pkgs);

		for (String pkg : pkgs.keySet()) {
			System.out.println(pkg + " " + pkgs.get(pkg));
		}

	}

	private static void listJars(File dir, HashMap<String, String> pkgs) {
		String files[];
		files = dir.list();
		if (files == null) {
			return;
		}
		for (String fileName : files) {
			File f = new File(dir, fileName);
			if (fileName.endsWith(".jar")) {
				pkgs.put(f.getParent(), fileName);
			} else if (f.isDirectory()) {
				listJars(f, pkgs);
			}
		}
	}

}
