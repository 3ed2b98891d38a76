/*
 * Command-line tool that locates a Weka classifier by its short name, instantiates it, and prints
 * its global info, each of its options and its capabilities to standard output. Without a family
 * argument, the class is found by searching a classpath built from the environment, the boot and
 * extension paths, and the jars under the user's Weka packages directory. With a family argument,
 * the fully qualified name is built directly. Loading falls back to Weka's package class loader
 * when Class.forName fails. style colors the printed lines by matching their fixed prefixes, so
 * the printing and the styling must change together.
 */
package org.velreto.weka;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.files.FileUtils;
import org.velreto.files.Search;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.context.RunnerContext;
import org.velreto.widgets.impl.StyledInterface;

import weka.classifiers.AbstractClassifier;
import weka.core.Option;
import weka.core.WekaPackageClassLoaderManager;

/**
 * Inspect a weka classifier by finding it on the classpath, instantiating it
 * and printing out its options, option description, and capabilities.
 */
public class Classifier implements StyledInterface {

	/**
	 * Platform separator placed between the entries appended to the search path.
	 */
	static final String sep = System.getProperty("path.separator");
	/**
	 * Shared styles used by style(); the static block below sets each one's foreground color.
	 */
	private static final StyleContext sc = new StyleContext();
	private static final Style defaultColor = sc.addStyle("default", null);
	private static final Style headerColor = sc.addStyle("header", null);
	private static final Style subhdrColor = sc.addStyle("subhdr", null);
	private static final Style optionColor = sc.addStyle("option", null);

	static {
		defaultColor.addAttribute(StyleConstants.Foreground, Color.darkGray);
		headerColor.addAttribute(StyleConstants.Foreground, Color.blue);
		subhdrColor.addAttribute(StyleConstants.Foreground, Color.green);
		optionColor.addAttribute(StyleConstants.Foreground, Color.black);
	}

	/**
	 * @param args
	 * 
	 *            arg 0 - classifier name, required; arg 1 - family, optional
	 */
	public static void main(String[] args) {

		// The classifier name is required; with no arguments the tool prints a message and returns
		// rather than failing.
		if (args.length == 0) {
			System.out.println("Classifier: missing argument(s)");
			return;
		}
		String classifierName = args[0];
		String className = null;
		Class<?> clazz = null;
		AbstractClassifier instance = null;
		String family = null;
		// A family such as trees turns J48 into weka.classifiers.trees.J48, so the classpath
		// search below is skipped entirely.
		if (args.length > 1) {
			family = args[1];
		}
		// look for the class from the gestalt and system environment
		if (family == null) {

			boolean exact = false;

			RunnerContext context = null;

			StringBuffer paths = new StringBuffer(GestaltEnv.currCPath());

			String boot = System.getProperty("sun.boot.class.path");
			if (boot != null) {
				paths.append(sep).append(boot);
			}

			String ext = FileUtils.getExtDirs();
			if (ext != null) {
				paths.append(sep).append(ext);
			}

			Path packages = Paths.get(System.getProperty("user.home"),
					"wekafiles", "packages");
			getWekaPackageJars(packages, paths);

			String cpath = paths.toString();

			// The wildcard stands in for the family subpackage that the user did not supply.
			Search s = new Search(cpath, context,
					"weka.classifiers.*." + classifierName, false,
					new Vector<String>(), false, exact, false);
			ArrayList<String> result = (ArrayList<String>) s.find();
			if (result == null) {
				throw new IllegalStateException(
						"Classifier: no weka classifier found");
			}
			// Only the first hit is used; if several families hold a class of this name, which one
			// wins depends on the order Search returns them in.
			className = result.get(0);
		} else
			className = "weka.classifiers." + family + "." + classifierName;

		try {
			try {
				// Classes on the ordinary classpath load here; classes that exist only in
				// installed Weka packages fail and go to the package loader below.
				clazz = Class.forName(className);
				System.out.println("found with normal class for name");
			} catch (Exception ex) {
				System.out.println("Classifer: name = " + className);

				WekaPackageClassLoaderManager cl = WekaPackageClassLoaderManager
						.getWekaPackageClassLoaderManager();

				// The loader is looked up only to be printed for diagnosis; the actual load goes
				// through the static forName.
				ClassLoader toUse = cl.getLoaderForClass(className);
				System.out.println("using classloader " + toUse);
				clazz = WekaPackageClassLoaderManager.forName(className);
			}

			// Needs a public no-argument constructor; a class that is not an AbstractClassifier
			// makes the cast throw ClassCastException, which the catches below do not handle.
			instance = (AbstractClassifier) clazz.newInstance();

			try {
				// globalInfo is not declared by AbstractClassifier, so it is called reflectively;
				// if it is missing, that is reported and the listing continues.
				Method m = instance.getClass().getMethod("globalInfo");
				System.out.println(m.invoke(instance));
			} catch (NoSuchMethodException nsme) {
				System.out.println("globalInfo method not found");
			} catch (InvocationTargetException ite) {
				ite.getTargetException().printStackTrace();
			}

			System.out.println("\nOptions:\n");

			@SuppressWarnings("unchecked")
			Enumeration<Option> options = instance.listOptions();
			while (options.hasMoreElements()) {
				Option option = options.nextElement();
				// Options with an empty name are printed as bare synopsis text. Named options get
				// the Name, Synopsis, Args # and Revision lines that style() recognizes.
				if (option.name().equals("")) {
					System.out.println(option.synopsis());
				} else {
					System.out.println("Name: " + option.name() + " "
							+ option.description());
					System.out.println("\tSynopsis: " + option.synopsis());
					System.out.println("\tArgs #: " + option.numArguments());
					System.out.println("\tRevision: " + option.getRevision());
				}
			}

			System.out.println(instance.getCapabilities());

		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (InstantiationException iex) {
			iex.printStackTrace();
		} catch (IllegalAccessException iaex) {
			iaex.printStackTrace();
		}

	}

	/**
	 * Appends each .jar found directly inside each subdirectory of the packages directory; jars
	 * nested deeper are not scanned. An IOException, such as a missing directory, is printed, and
	 * whatever was already appended stays in place.
	 */
	private static void getWekaPackageJars(Path packages, StringBuffer paths) {

		try {
			DirectoryStream<Path> pkgsStream = Files
					.newDirectoryStream(packages);

			for (Path pkgsPath : pkgsStream) {
				if (Files.isDirectory(pkgsPath)) {
					DirectoryStream<Path> pkgStream = Files
							.newDirectoryStream(pkgsPath);
					for (Path pkgPath : pkgStream) {
						if (pkgPath.toString().endsWith(".jar")) {
							paths.append(sep).append(pkgPath);
						}
					}
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	@Override
	public String getStyleName() {
		// Returns no style name; all coloring is done through style().
		return null;
	}

	/**
	 * Color the headers, option names and values of a line of output
	 * 
	 * @param text
	 * @param doc
	 * @param start
	 */
	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		// The fixed lengths are the prefix lengths: "\nOptions:" is 9 characters, tab plus
		// "Synopsis:" 10, tab plus "Args #:" 8, tab plus "Revision:" 10, "Capabilities:" and
		// "Dependencies:" 13, and "min # Instance:" 15.
		int idx = 0;
		if (text.startsWith("\nOptions:")) {
			doc.setCharacterAttributes(start, 9, headerColor, false);
		} else if (text.startsWith("Name:")) {
			doc.setCharacterAttributes(start, text.length(), defaultColor,
					false);
			doc.setCharacterAttributes(start, 5, headerColor, false);
			// Gives the length of the option name after "Name: "; for "Name: C Confidence..." idx
			// is 1, so only the C gets the option color.
			idx = text.substring(6).indexOf(" ");
			doc.setCharacterAttributes(start + 6, idx, optionColor, false);
		} else if (text.startsWith("	Synopsis:")) {
			doc.setCharacterAttributes(start, 10, subhdrColor, false);
			doc.setCharacterAttributes(start + 10, text.length() - 10,
					defaultColor, false);
		} else if (text.startsWith("	Args #:")) {
			doc.setCharacterAttributes(start, 8, subhdrColor, false);
			doc.setCharacterAttributes(start + 8, text.length() - 8,
					defaultColor, false);
		} else if (text.startsWith("	Revision:")) {
			doc.setCharacterAttributes(start, 10, subhdrColor, false);
			doc.setCharacterAttributes(start + 10, text.length() - 10,
					defaultColor, false);
		} else if (text.startsWith("Capabilities:")) {
			doc.setCharacterAttributes(start, text.length(), defaultColor, false);
			doc.setCharacterAttributes(start, 13, headerColor, false);
			idx = text.indexOf("Dependencies:");
			if (idx > -1) {
				doc.setCharacterAttributes(start + idx, 13, headerColor, false);
			}
			idx = text.indexOf("min # Instance:");
			if (idx > -1) {
				doc.setCharacterAttributes(start + idx, 15, headerColor, false);
			}
		} else {
			// Any other line gets the default color.
			doc.setCharacterAttributes(start, text.length(), defaultColor, false);
		}
		return true;
	}
}
