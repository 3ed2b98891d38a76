package org.velreto.cmds;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.widgets.impl.StyledInterface;

import weka.core.WekaPackageClassLoaderManager;

/**
 * Prints a Java-like summary of a class to stdout, and as a StyledInterface colors that same
 * output as it is shown, keyed on the section headers and signatures that print_class writes.
 */
public class showc implements StyledInterface
{
	// add the default styles
	private static final StyleContext sc = new StyleContext();
	/**
	 * Named styles with no parent; the colors are attached in the static block below.
	 */
	private static final Style access = sc.addStyle("access", null);
	private static final Style modifier = sc.addStyle("modifier", null);
	private static final Style varType = sc.addStyle("return", null);
	private static final Style methodSig = sc.addStyle("method", null);
	private static final Style superMethodSig = sc.addStyle("super_method", null);

	// for doing funky colors past the standard Color objects
	private static final Color vars = new Color(0x5d7cba);

	/**
	 * Holds the pieces of a line that arrived without a trailing newline, until the piece that
	 * ends the line arrives; start keeps the document offset of the first piece.
	 */
	private StringBuffer linebuf = new StringBuffer();
	private int start = 0;
	/**
	 * Set by the last section header seen; 0 until then, so signatures are not checked against the
	 * class.
	 */
	private int state = 0;

	private Class<?> c;
	/**
	 * Both arrays stay null until a class header line has been introspected; while null, every
	 * styled line is checked again for a header.
	 */
	private String[] constructors_sigs = null;
	private String[] methods_sigs = null;
	/**
	 * Used as mutually exclusive states, not combined as flags.
	 */
	private static final int CONSTRUCTORS = 0x0001;
	private static final int FIELDS = 0x0002;
	private static final int METHODS = 0x0004;

	static {
		// setup the styles for modifiers, etc
		access.addAttribute(StyleConstants.Foreground, Color.blue);
		modifier.addAttribute(StyleConstants.Foreground, Color.orange);
		varType.addAttribute(StyleConstants.Foreground, vars);
		methodSig.addAttribute(StyleConstants.Foreground, new Color(0x880088));
		superMethodSig.addAttribute(StyleConstants.Foreground, new Color(0x009933));
	}

	public showc()
	{
	}

	/**
	 * Expects an optional "-s" (show public and inherited members), then a class name, then an
	 * optional context; with no arguments at all, args[idx] throws.
	 */
	public static void main(String args[])
	{
		Class<?> c = null;
		String context = null;

		// do the options
		boolean display_super = false;
		int idx = 0;
		if (args[idx].equals("-s")) {
			display_super = true;
			++idx;
		}

		// do the context number magic
		if (args.length-idx > 1) {
			context = args[idx+1];
			System.out.println("showc: invoked with: " + args[idx] + ", context <" + context + ">");
		}
		else if ((context = GestaltClasses.sniff(args[idx])) != null)
			System.out.println("showc: invoked with: " + args[idx] + ", context <" + context + ">");
		else
			System.out.println("showc: invoked with: " + args[idx]);

		try {
			try {
				// Classes the default loader cannot find are looked up through the Weka package
				// class loader.
				c = Class.forName(args[idx]);
			}
			catch (Exception ex) {
				c = WekaPackageClassLoaderManager.forName(args[idx]);
			}
			showc.print_class(c, display_super);
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}

	// no named style for this styler
	public String getStyleName()
	{
		return null;
	}

	public boolean style(String text, DefaultStyledDocument doc, int start)
	{
		// 
		// OK, we do plain substring matches for the keywords and modifiers
		//

		// Setup our current state
	 	if (text.indexOf("// Constructors") > -1) {
			this.state = CONSTRUCTORS;
		}
		else if (text.indexOf("// Fields") > -1) {
			this.state = FIELDS;
		}
		else if (text.indexOf("// Methods") > -1) {
			this.state = METHODS;
		}

		// Handle multiline definitions that got split up by the display component
		if (!text.endsWith("\n")) {
			if (linebuf.length() == 0) {
				this.start = start;
			}
			this.linebuf.append(text);

			return true;
		} else if (linebuf.length() != 0) {
			// reset the text with what we have from before and clear out the buffer
			start = this.start;
			text = this.linebuf.append(text).toString();
			this.linebuf.setLength(0);
		}


		// instrospect the class information at the start of a class definition
		if (this.constructors_sigs == null) {

			// First arg check that we are actually looking at something
			Constructor[] constructors = null;
			Method[] methods = null;
			// Matches the header print_class writes, e.g. "public class java.util.ArrayList
			// extends java.util.AbstractList implements ..." gives group 1 "java.util.ArrayList";
			// interface headers and classes without a superclass never match.
			if (text.indexOf(" class ") > -1 && text.indexOf(" extends ") > -1) {
				Pattern p = Pattern.compile(".*? class (.*)? extends .*");
				Matcher matcher = p.matcher(text);
				if (matcher.find()) {
					try {
						try {
							this.c = Class.forName(matcher.group(1)); 
						}
						catch (Exception ex) {
							c = WekaPackageClassLoaderManager.forName(matcher.group(1));
						}

						// Declared members only, as print_class lists them without "-s"; members
						// listed with "-s" that are not declared here get the super color.
						constructors = c.getDeclaredConstructors();
						this.constructors_sigs = new String[constructors.length];
						for (int i = 0; i < constructors.length; i++) {
							this.constructors_sigs[i] = this.method_or_constructor(constructors[i]);
						}

						methods = c.getDeclaredMethods();
						this.methods_sigs = new String[methods.length];
						for (int i = 0; i < methods.length; i++) {
							this.methods_sigs[i] = this.method_or_constructor(methods[i]);
						} }
					catch(ClassNotFoundException e) { }
				}
			}
		}

		// Do the access modifiers
		int idx = -1;
		// Ends at the end of the last keyword handled in the order below, not the rightmost one;
		// it marks where the type span starts.
		int lastModEnd = 0;
		if ((idx = text.indexOf("public")) > -1) do {
			// set the color
			lastModEnd = idx + "public".length();
			doc.setCharacterAttributes(start + idx, "public".length(), access, false);
		} while ((idx = text.indexOf("public", ++idx)) > -1);
		//
		if ((idx = text.indexOf("protected")) > -1) do {
			// set the color
			lastModEnd = idx + "protected".length();
			doc.setCharacterAttributes(start + idx, "protected".length(), access, false);
		} while ((idx = text.indexOf("protected", ++idx)) > -1);
		//
		if ((idx = text.indexOf("private")) > -1) do {
			// set the color
			lastModEnd = idx + "private".length();
			doc.setCharacterAttributes(start + idx, "private".length(), access, false);
		} while ((idx = text.indexOf("private", ++idx)) > -1);

		if ((idx = text.indexOf("abstract")) > -1) do {
			// set the color
			lastModEnd = idx + "abstract".length();
			doc.setCharacterAttributes(start + idx, "abstract".length(), modifier, false);
		} while ((idx = text.indexOf("abstract", ++idx)) > -1);
		//
		if ((idx = text.indexOf("static")) > -1) do {
			// set the color
			lastModEnd = idx + "static".length();
			doc.setCharacterAttributes(start + idx, "static".length(), modifier, false);
		} while ((idx = text.indexOf("static", ++idx)) > -1);
		//
		if ((idx = text.indexOf("final")) > -1) do {
			// set the color
			lastModEnd = idx + "final".length();
			doc.setCharacterAttributes(start + idx, "final".length(), modifier, false);
		} while ((idx = text.indexOf("final", ++idx)) > -1);
		//
		if ((idx = text.indexOf("transient")) > -1) do {
			// set the color
			lastModEnd = idx + "transient".length();
			doc.setCharacterAttributes(start + idx, "transient".length(), modifier, false);
		} while ((idx = text.indexOf("transient", ++idx)) > -1);
		//
		if ((idx = text.indexOf("synchronized")) > -1) do {
			// set the color
			lastModEnd = idx + "synchronized".length();
			doc.setCharacterAttributes(start + idx, "synchronized".length(), modifier, false);
		} while ((idx = text.indexOf("synchronized", ++idx)) > -1);
		//
		if ((idx = text.indexOf("volatile")) > -1) do {
			// set the color
			lastModEnd = idx + "volatile".length();
			doc.setCharacterAttributes(start + idx, "volatile".length(), modifier, false);
		} while ((idx = text.indexOf("volatile", ++idx)) > -1);
		//
		if ((idx = text.indexOf("native")) > -1) do {
			// set the color
			lastModEnd = idx + "native".length();
			doc.setCharacterAttributes(start + idx, "native".length(), modifier, false);
		} while ((idx = text.indexOf("native", ++idx)) > -1);

		// For "   public java.lang.String   toString();" the group is "java.lang.String
		// toString();", which matches the stored signature by endsWith. In the constructor and
		// method sections the line is colored once and the loop ends.
		if ((idx = text.indexOf("(")) > -1) do {
			// Well, the word before a '(' is typically a method or constuctor
			Pattern p = Pattern.compile("\\s*(\\S*\\s*\\S*\\(.*\\);)");
			Matcher matcher = p.matcher(text);
			String signature = null;
			if (matcher.find()) {
				signature = matcher.group(1);
				idx = text.indexOf(signature);
				if (this.state == CONSTRUCTORS && signature != null) {
					boolean found = false;
					if (this.constructors_sigs != null) {
						for (int i = 0; i < this.constructors_sigs.length; i++) {
							if (this.constructors_sigs[i].endsWith(signature)) {
								found = true;
								break;
							}
						}
					}
					if (found) {
						doc.setCharacterAttributes(start + idx, signature.length(), methodSig, false);
					} else {
						doc.setCharacterAttributes(start + idx, signature.length(), superMethodSig, false);
					}
					break;
				} else if (this.state == METHODS && signature != null) {
					boolean found = false;
					if (this.methods_sigs != null) {
						for (int i = 0; i < this.methods_sigs.length; i++) {
							if (this.methods_sigs[i].endsWith(signature)) {
								found = true;
								break;
							}
						}
					}
					if (found) {
						doc.setCharacterAttributes(start + idx, signature.length(), methodSig, false);
					} else {
						doc.setCharacterAttributes(start + idx, signature.length(), superMethodSig, false);
					}
					break;
				}
				// else we should not have a signature
			}
			// Fallback coloring: the name runs from the space before '(' up to '(', the type from
			// the last modifier to that space, the parameters up to the first ')'.
			int method = text.lastIndexOf(" ", idx);
			doc.setCharacterAttributes(start + method, idx - method, methodSig, false);
			doc.setCharacterAttributes(start + lastModEnd, method - lastModEnd, varType, false);
			doc.setCharacterAttributes(start + idx + 1, text.indexOf(")") - idx - 1, varType, false);
		} while ((idx = text.indexOf("(", ++idx)) > -1);

		return true;
	}

	//
	// The class introspector and printer
	//

	/** print_class(c) - prints class information from c */
	public static void print_class(final Class<?> c, final boolean display_super)
	{
		// 
		// print the class start line, with the interfaces of an
		// interface shown as "extends"
		//
		if ( c.isInterface() ) {
			// An interface's modifiers include "interface", so " class " is left out of the
			// header.
			System.out.print( Modifier.toString( c.getModifiers() )
					+" "+c.getName() );
		}
		else {
			System.out.print( Modifier.toString( c.getModifiers() )
					+" class "
					+ c.getName() + (c.getSuperclass() != null ? " extends " + c.getSuperclass().getName() : "") );
		}

		//
		// stuff any interfaces verbosely on the class line:
		//    class c extends X implements i {...}
		//
		Class[] interfaces = c.getInterfaces();
		if (interfaces != null && interfaces.length > 0) {
			if (c.isInterface()) {
				System.out.print(" extends ");
			} else {
				System.out.print(" implements ");
			}
			for (int i = 0; i < interfaces.length; i++) {
				if (i > 0) {
					System.out.print(", ");
				}
				System.out.print(interfaces[i].getName());
			}
		}

		//
		// Now do the class guts
		// 
		System.out.println(" {");

		//
		// Constructors
		//
		System.out.println(" // Constructors");
		Constructor[] constructors = null;
		if (display_super) {
			// With "-s", only public constructors are listed; without it, all declared
			// constructors of any access.
			constructors = c.getConstructors();
		} else {
			constructors = c.getDeclaredConstructors();
		}
		for (int i = 0; i < constructors.length; i++) {
			print_method_or_constructor( constructors[i] );
		}

		//
		// Fields
		//
		System.out.println(" // Fields");
		// Fields are always the declared ones, whether or not "-s" is given.
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			print_field( fields[i] );
		}

		//
		// Methods
		//
		System.out.println(" // Methods");
		Method[] methods = null;
		if (display_super) {
			// Public methods, inherited ones included, versus every declared method of this class
			// only.
			methods = c.getMethods();
		} else {
			methods = c.getDeclaredMethods();
		}
		for (int i = 0; i < methods.length; i++) {
			print_method_or_constructor( methods[i] );
		}

		//
		// close out the syntax of the class
		//
		System.out.println("} ");
	}

	/** typename(t) -- returns a name for type t consistend with Java syntax */
	public static String typename(Class<?> t) {
		// Gives source-style array names, e.g. int[][] becomes "int[][]", where getName alone
		// gives "[[I".
		String brackets = "";
		while (t.isArray()) {
			brackets += "[]";
			t = t.getComponentType();
		}
		return t.getName() + brackets;
	}

	/** modifiers(m) -- returns a string representing the modifiers encoded by m */
	public static String modifiers(int m) {
		// No modifiers gives an empty string, so no stray space comes before the type; otherwise a
		// trailing space separates.
		if (m == 0) {
			return "";
		}
		return Modifier.toString(m) + " ";
	}

	/** print_field(f) -- prints a syntactic representation of f */
	public static void print_field(Field f) {
		// print modifiers, type and name of field
		System.out.print("   " +
				modifiers(f.getModifiers()) + typename(f.getType()) +
				" " + f.getName() + ";");

		// Let's try to print the value if it is public and
		// an int or short
		Class<?> c = f.getType();
		// Only public int and short values are shown. getInt(null) reads a static field; for an
		// instance field it throws, the trace is printed and 0 is shown.
		if (Modifier.toString(f.getModifiers()).indexOf("public") > -1) {
			if (c.equals(Integer.TYPE)) {
				int i = 0;
				System.out.print("\t\t\t// = ");
				try {
					i = f.getInt(null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				System.out.print(i);
			} else if (c.equals(Short.TYPE)) {
				short s = 0;
				System.out.print("\t\t\t// = ");
				try {
					s = f.getShort(null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				System.out.print(s);
			} else if (c.equals(Double.TYPE)) {
			} else if (c.equals(Boolean.TYPE)) {
			} else if (c.equals(Long.TYPE)) {
			} else if (c.equals(Float.TYPE)) {
			}
		}

		// End this entry
		System.out.print("\n");
	}


	/* 
	 * Introspheric analysis output of methods and constructors
	 *     print_method_or_constructor(Member)
	 *          - prints a syntactic representation of a Method or Constructor (via Member)
	 *     method_or_constructor(Member)
	 *          - returns a string representation of the signature for a Method or Constructor
	 *
	 */
	public static void print_method_or_constructor(Member member) {
		// The layout here must stay identical to method_or_constructor, since style() matches
		// printed lines against those strings with endsWith.
		Class<?> returntype = null;
		Class[] parameters;
		Class[] exceptions;
		if (member instanceof Method) {
			Method m = (Method) member;
			returntype = m.getReturnType();
			parameters = m.getParameterTypes();
			exceptions = m.getExceptionTypes();
		} else {
			Constructor<?> c = (Constructor) member;
			parameters = c.getParameterTypes();
			exceptions = c.getExceptionTypes();
		}

		// print out the leader
		System.out.print("   " +
				modifiers(member.getModifiers()) +
				((returntype != null) ? (typename(returntype) + "   ") : "") +
				member.getName() +
				"(");

		// print out any parameters and instances
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0) {
				System.out.print(", ");
			}
			System.out.print(typename(parameters[i]));
		}

		// print out any required exception handlers
		System.out.print(")");
		if (exceptions.length > 0) {
			System.out.print(" throws ");
		}
		for (int i = 0; i < exceptions.length; i++) {
			if (i > 0) {
				System.out.print(", ");
			}
			System.out.print(typename(exceptions[i]));
		}

		System.out.println(";");
	}
	
	/**
	 * Builds the same text print_method_or_constructor prints; keep both in step.
	 */
	private String method_or_constructor(Member member) {
		Class<?> returntype = null;
		StringBuffer signature = new StringBuffer();
		Class[] parameters;
		Class[] exceptions;
		if (member instanceof Method) {
			Method m = (Method) member;
			returntype = m.getReturnType();
			parameters = m.getParameterTypes();
			exceptions = m.getExceptionTypes();
		} else {
			Constructor<?> c = (Constructor) member;
			parameters = c.getParameterTypes();
			exceptions = c.getExceptionTypes();
		}

		// print out the leader
		signature.append("   " +
				modifiers(member.getModifiers()) +
				((returntype != null) ? (typename(returntype) + "   ") : "") +
				member.getName() +
				"(");

		// print out any parameters and instances
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0) {
				signature.append(", ");
			}
			signature.append(typename(parameters[i]));
		}

		// print out any required exception handlers
		signature.append(")");
		if (exceptions.length > 0) {
			signature.append(" throws ");
		}
		for (int i = 0; i < exceptions.length; i++) {
			if (i > 0) {
				signature.append(", ");
			}
			signature.append(typename(exceptions[i]));
		}

		signature.append(";");
		return signature.toString();
	}
}
