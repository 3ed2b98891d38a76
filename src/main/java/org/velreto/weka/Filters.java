/*
 * Command-line tool that finds classes under weka.filters on a classpath built from the
 * environment and the boot and extension paths, keeps the Filter subtypes, and prints them grouped
 * by family. main assembles the path and runs the search. process loads each hit and files its
 * simple name under a family key in a shared map, which main then prints. style leaves the text
 * unchanged.
 */
package org.velreto.weka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

import org.velreto.files.FileUtils;
import org.velreto.files.Search;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.context.RunnerContext;
import org.velreto.widgets.impl.StyledInterface;

import weka.core.WekaPackageClassLoaderManager;
import weka.filters.Filter;

/**
 * Discover all the filters on the weka-related classpaths. WEKA filters all
 * live in the weka.filters package.
 */
public class Filters implements StyledInterface {

	static final String sep = System.getProperty("path.separator");

	private static final StyleContext sc = new StyleContext();

	/**
	 * Passed to process to choose plain Class.forName; PACKAGE would select Weka's package class
	 * loader instead.
	 */
	private static final boolean CLASSPATH = true; // flag for process
	private static final boolean PACKAGE = false;

	public static void main(String[] args) {

		boolean exact = true;
		RunnerContext context = null;

		boolean classPathHits = false;

		// Loaded reflectively, so a missing Weka library is reported and main returns before any
		// searching.
		Class<Filter> filterInterface = null;
		try {
			filterInterface = (Class<Filter>) Class
					.forName("weka.filters.Filter");
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			return;
		}

		// Map filter's family to filter
		HashMap<String, ArrayList<String>> filters = new HashMap<String, ArrayList<String>>();

		StringBuffer paths = new StringBuffer(GestaltEnv.currCPath());

		String boot = System.getProperty("sun.boot.class.path");
		if (boot != null) {
			paths.append(sep).append(boot);
		}

		String ext = FileUtils.getExtDirs();
		if (ext != null) {
			paths.append(sep).append(ext);
		}

		String cpath = paths.toString();
		// first get all the filters
		Search s = new Search(cpath, context, "weka.filters.*", false,
				new Vector<String>(), false, exact, false);
		Object result = s.find();
		ArrayList<String> listResult;
		if (result != null && result instanceof ArrayList) {
			classPathHits = true;
		}
		// A result that is not a list, including null, means nothing was found and stops the tool.
		if (!(result instanceof ArrayList)) {
			throw new IllegalStateException("Filters: no weka filters found");
		}
		

		listResult = (ArrayList<String>) result;
		process(listResult, filterInterface, filters, CLASSPATH);

		// display
		for (String family : filters.keySet()) {
			System.out.println("Family: " + family);
			for (String filter : filters.get(family)) {
				System.out.println("	" + filter);
			}
		}

	}

	/**
	 * Classes that fail to load or link are skipped silently. The family is the package between
	 * weka.filters and the simple name: weka.filters.unsupervised.attribute.Remove gives family
	 * unsupervised.attribute and filter Remove, while weka.filters.Filter itself passes the check
	 * and would give family filters.
	 */
	private static void process(ArrayList<String> list,
			Class<Filter> filterInterface,
			HashMap<String, ArrayList<String>> filters, boolean classpath) {
		try {
			for (String name : list) {
				try {
					Class<?> clazz = null;
					if (classpath) {
						clazz = Class.forName(name);
					} else {
						clazz = WekaPackageClassLoaderManager.forName(name);
					}
					if (filterInterface.isAssignableFrom(clazz)
							&& !clazz.isInterface()) {
						// split the name
						String[] parts = clazz.getName().split("[.]");
						StringBuilder familyBuf = new StringBuilder();
						for (int i = 2; i < parts.length - 2; i++) {
							familyBuf.append(parts[i]).append(".");
						}
						familyBuf.append(parts[parts.length - 2]);
						String filter = parts[parts.length - 1];
						ArrayList<String> filterNames = filters.get(familyBuf
								.toString());
						if (filterNames == null) {
							filterNames = new ArrayList<>();
						}
						filterNames.add(filter);
						// Put back on every pass so that a newly created list actually lands in
						// the map.
						filters.put(familyBuf.toString(), filterNames);
					}
				} catch (NoClassDefFoundError | Exception e) {
				}
			}
		} catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}

	@Override
	public String getStyleName() {
		return null;
	}
	
	/**
	 * 
	 * @param text
	 *            Line of text to style
	 * @param doc
	 *            Document
	 * @param start
	 *            where in the doc the style goes
	 * @return always returns true
	 */
	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		// Leaves the document unchanged.
		return true;
	}

}
