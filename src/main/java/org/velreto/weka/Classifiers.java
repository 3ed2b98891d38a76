package org.velreto.weka;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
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

import weka.classifiers.Classifier;
import weka.core.WekaPackageClassLoaderManager;

/**
 * Discover all the classifiers on the weka-related classpaths and present in
 * families. WEKA classifiers all live in the weka.classifiers package.
 */
public class Classifiers implements StyledInterface {

	static final String sep = System.getProperty("path.separator");

	private static final StyleContext sc = new StyleContext();
	private static final Style familyLabel = sc.addStyle("familyLabel", null);
	private static final Style familyText = sc.addStyle("familyText", null);
	private static final Style classifierText = sc.addStyle("classifierText",
			null);

	static {
		familyLabel.addAttribute(StyleConstants.Foreground, Color.blue);
		familyText.addAttribute(StyleConstants.Foreground, new Color(0x009933));
		classifierText.addAttribute(StyleConstants.Foreground, Color.darkGray);
	}

	/**
	 * These flags are passed to process to choose between Class.forName and the weka package class
	 * loader.
	 */
	private static final boolean CLASSPATH = true; // flag for process
	private static final boolean PACKAGE = false;

	public static void main(String[] args) {

		try {
			boolean exact = true;
			RunnerContext context = null;

			boolean classPathHits = false;

			Class<Classifier> classifierInterface = null;
			try {
				classifierInterface = (Class<Classifier>) Class
						.forName("weka.classifiers.Classifier");
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
				return;
			}

			// Map classifier's family to classifier
			HashMap<String, ArrayList<String>> classifiers = new HashMap<String, ArrayList<String>>();

			StringBuffer paths = new StringBuffer(GestaltEnv.currCPath());

			// This property may be absent, depending on the JVM.
			String boot = System.getProperty("sun.boot.class.path");
			if (boot != null) {
				paths.append(sep).append(boot);
			}

			String ext = FileUtils.getExtDirs();
			if (ext != null) {
				paths.append(sep).append(ext);
			}

			// first get all classifiers on classpath
			String cpath = paths.toString();

			Search s = new Search(cpath, context, "weka.classifiers.*", false,
					new Vector<String>(), false, exact, false);
			Object result = s.find();
			ArrayList<String> listResult;
			if (result != null && result instanceof ArrayList) {
				classPathHits = true;
			}
			// If the classpath search yields no list, the run ends before the package jars are
			// searched.
			if (!(result instanceof ArrayList)) {
				throw new IllegalStateException(
						"Classifiers: no weka classifiers found");
			}
			listResult = (ArrayList<String>) result;
			process(listResult, classifierInterface, classifiers, CLASSPATH);
			// now the classifiers in the wekafiles/packages dir
			Path packages = Paths.get(System.getProperty("user.home"),
					"wekafiles", "packages");
			// From here, paths holds only the package jars.
			paths = new StringBuffer();
			getWekaPackageJars(packages, paths);

			// each jar comes after a separator; an empty path would search the working directory
			cpath = paths.length() > 0 ? paths.substring(1) : paths.toString();
			result = null;
			if (cpath.length() > 0) {
				s = new Search(cpath, context, "weka.classifiers.*", false,
						new Vector<String>(), false, exact, false);
				result = s.find();
			}
			// The run fails only if neither search found anything.
			if (result == null && classPathHits == false) {
				throw new IllegalStateException(
						"Classifiers: no weka classifiers found");
			}
			// result stays null when there are no package jars.
			listResult = (ArrayList<String>) result;

			if (listResult != null) {
				process(listResult, classifierInterface, classifiers, PACKAGE);
			}

			// display
			for (String family : classifiers.keySet()) {
				System.out.println("Family: " + family);
				for (String classifier : classifiers.get(family)) {
					System.out.println("	" + classifier);
				}
			}
		} catch (Throwable tossed) {
			tossed.printStackTrace();
		}

	}

	private static void process(ArrayList<String> list,
			Class<Classifier> classifierInterface,
			HashMap<String, ArrayList<String>> classifiers, boolean classpath) {
		try {
			for (String name : list) {
				try {
					// the MLRClassifier needs special handling
					if (name.equals("weka.classifiers.mlr.MLRClassifier")) {
						// This class is filed under "mlr" without being loaded.
						ArrayList<String> mlrNames = classifiers.get("mlr");
						if (mlrNames == null) {
							mlrNames = new ArrayList<>();
						}
						mlrNames.add("MLRClassifier");
						classifiers.put("mlr", mlrNames);
						continue;
					}
					// skip the gui-related classes
					if (name.contains(".gui.")) {
						continue;
					}
					Class<?> clazz = null;
					if (classpath) {
						clazz = Class.forName(name);
					} else {
						clazz = WekaPackageClassLoaderManager.forName(name);
					}

					// Interfaces are excluded, but abstract classes that implement Classifier are
					// still listed.
					if (classifierInterface.isAssignableFrom(clazz)
							&& !clazz.isInterface()) {
						// split the name
						String[] parts = clazz.getName().split("[.]");
						StringBuilder familyBuf = new StringBuilder();
						// The family is every name part between "weka.classifiers" and the simple
						// name. "weka.classifiers.trees.J48" gives family "trees" and classifier
						// "J48". "weka.classifiers.trees.j48.J48" gives "trees.j48".
						for (int i = 2; i < parts.length - 2; i++) {
							familyBuf.append(parts[i]).append(".");
						}
						familyBuf.append(parts[parts.length - 2]);
						String classifier = parts[parts.length - 1];
						ArrayList<String> classifierNames = classifiers
								.get(familyBuf.toString());
						if (classifierNames == null) {
							classifierNames = new ArrayList<>();
						}
						classifierNames.add(classifier);
						classifiers.put(familyBuf.toString(), classifierNames);
					}
				} catch (NoClassDefFoundError | Exception e) {
				}
			}
		} catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}

	/**
	 * Only jars directly inside each package directory are collected, and each jar is preceded by
	 * a separator. If the packages directory is missing, the stack trace is printed and paths
	 * stays empty.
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
	 */
	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		if (text.startsWith("Family:")) {
			// The "Family:" label takes 7 characters. The family text starts after the space that
			// follows it.
			doc.setCharacterAttributes(start, 7, familyLabel, false);
			doc.setCharacterAttributes(start + 8, text.length() - 8,
					familyText, false);
		} else {
			// Every other line is styled as a classifier name in its full length.
			doc.setCharacterAttributes(start, text.length(), classifierText,
					false);
		}
		return true;
	}

}
