package org.renvatec.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * The program's resource files. A resource is looked for first in the
 * local file system, then through the Thread's context class loader (as
 * Configuration.getResourceAsStream does), and is stored back to the file
 * it was read from. One read from inside a jar is stored to the local file,
 * which is then found first.
 */
public class Resources {

	private static Resources instance = null;
	// resource name -> the file it was read from
	private Hashtable<String, File> files = new Hashtable<String, File>();

	private Resources() {}

	public static synchronized Resources getInstance() {
		if (instance == null)
			instance = new Resources();
		return instance;
	}

	/**
	 * @param name resource name, e.g. "/command.properties"
	 * @return its properties, empty where there is no such resource
	 */
	public Properties resload(String name) {
		Properties props = new Properties();
		// A leading slash is dropped because class loader names have none, and the same name is
		// the local path: "/command.properties" is looked for as "command.properties" in the
		// working directory.
		String res = name.startsWith("/") ? name.substring(1) : name;
		File file = new File(res);
		try {
			InputStream is = null;
			// A local file always wins, so the class loader is asked only when there is none.
			if (!file.exists()) {
				URL url = Thread.currentThread().getContextClassLoader().getResource(res);
				// A "file" URL becomes the File itself, so store writes back there. For any other
				// URL, such as a jar entry, the local path is kept and store creates the local
				// copy.
				if (url != null && url.getProtocol().equals("file"))
					file = new File(url.toURI());
				else if (url != null)
					is = url.openStream();
			}
			// This is recorded even when nothing was found, under the name as given, so store must
			// be called with the same name.
			files.put(name, file);
			if (is == null && file.exists())
				is = new FileInputStream(file);
			if (is != null) {
				try {
					props.load(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception ex) {
			// On any failure the properties loaded so far are returned, possibly none.
			ex.printStackTrace();
		}
		return props;
	}

	/**
	 * writes the properties back to the file the resource was read from.
	 */
	public void store(Properties props, String name) throws IOException {
		File file = files.get(name);
		if (file == null)
			file = new File(name.startsWith("/") ? name.substring(1) : name);
		// The file is overwritten, not appended to.
		OutputStream os = new FileOutputStream(file);
		try {
			props.store(os, name);
		} finally {
			os.close();
		}
	}

	/**
	 * @return the names ending in suffix of the local directory's files and
	 * of the entries of the program's own class path directory or jar
	 */
	public String[] getEntries(String suffix) {
		// The TreeSet sorts the names and keeps one of each name found both locally and on the
		// class path.
		TreeSet<String> names = new TreeSet<String>();
		String[] local = new File(".").list();
		if (local != null)
			for (String n : local)
				if (n.endsWith(suffix))
					names.add(n);
		try {
			// The code source is the classes directory when run unpacked, and the jar otherwise.
			File src = new File(Resources.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (src.isDirectory()) {
				Path root = src.toPath();
				try (Stream<Path> walk = Files.walk(root)) {
					// Names here use the platform's separator, while jar entry names always use
					// '/'.
					walk.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(suffix)).forEach(names::add);
				}
			} else {
				try (JarFile jar = new JarFile(src)) {
					jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(suffix)).forEach(names::add);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return names.toArray(new String[0]);
	}
}
