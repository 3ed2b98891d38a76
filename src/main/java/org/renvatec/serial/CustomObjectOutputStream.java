/*
 * An ObjectOutputStream subclass that, once replacement is switched on in the constructor, writes
 * strings, arrays, enums, classes, stream descriptors and Serializable objects unchanged, writes
 * null for java.awt objects and accessible container handlers, and swaps any other object for a
 * placeholder built from its class. Placeholders come from getSerializableObject. A class with no
 * declared fields and a no-argument constructor becomes a BlankSerializableObject holding the
 * class name. A finished SwingWorker becomes null, and anything else goes to
 * ParmedSerializableObject along with the declared constructors and fields, after print_class
 * outlines the class on standard output. oldGetSerializableObject is a separate replacement path
 * driven by system properties, and replaceObject does not call it.
 */
package org.renvatec.serial;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.velreto.common.Configuration;
import org.velreto.logging.LoggerInterface;
import org.velreto.logging.PrintlnLogger;
import org.velreto.psuedoGestalt.GestaltClasses;

public class CustomObjectOutputStream extends ObjectOutputStream {

	private static final LoggerInterface logger = new PrintlnLogger("");

	public CustomObjectOutputStream(OutputStream out) throws IOException {
		super(out);
		try{
			// Without this call the stream never invokes replaceObject. Any exception it throws is
			// ignored, which leaves replacement off.
			super.enableReplaceObject(true);
		}catch(Exception e){
		}
	}
	/**
	 * Only logs each class descriptor at debug level, then writes the normal annotation.
	 */
	protected void annotateClass(Class<?> c) throws IOException {
		if(logger.isDebugEnabled())
			logger.debug("CustomOOS: Current class: "+c);
		super.annotateClass(c);
	}
	/**
	 * The Serializable test comes before the awt test, so a Serializable awt component is written
	 * as is. Only non-serializable awt objects become a null reference in the stream.
	 */
	protected Object replaceObject(Object obj) throws IOException {
		Class<?> clazz = obj.getClass();
		if (obj instanceof String)
			return obj;
		else if (clazz.isArray()){
			return obj;
		}
		else if (obj instanceof Enum){
			return obj;
		}
		else if (obj instanceof Class){
			return obj;
		}
		else if (obj instanceof ObjectStreamClass){
			return obj;
		} else if (/* enums are serializable too... */obj instanceof Serializable){
			return obj;
		}
		else if (clazz.getName().startsWith("java.awt.")){ // return null for awt classes
			return null;
		}
		else if (clazz.getName().indexOf("AccessibleContainerHandler") > -1){
			return null;
		}
		
		// Reached only by objects that are not Serializable and not in the awt or handler cases.
		Configuration.getSysOut().println("CustomOOS: replace " + obj);
		
		if (obj instanceof java.awt.Component) {
			Configuration.getSysOut().println("component name is " + ((java.awt.Component) obj).getName());
		}

		return getSerializableObject(obj);
	}
	
	/**
	 * The debug flag is a false constant, so its guarded prints never run.
	 */
	private static Object getSerializableObject (Object obj) {
		final boolean debug = false;
		Class<?> clazz = obj.getClass();
		Field[] fields = clazz.getDeclaredFields();
		Constructor[] cnsts;
		if (fields.length == 0) {
			if(debug) Configuration.getSysOut().println("COOS: no fields");
			// Returns at the first constructor with no parameters, in whatever order reflection
			// lists them. For a fieldless class with constructors (int) and (), the (int) one may
			// be printed first, then the blank placeholder is returned. A fieldless class without
			// a no-argument constructor falls through.
			cnsts = clazz.getDeclaredConstructors();
			for (Constructor<?> cnst : cnsts) {
				Class[] parms = cnst.getParameterTypes();
				if (parms.length == 0) {
		        	Configuration.getSysOut().println("COOS blank serializable");
					return new BlankSerializableObject(clazz.getName());
				}
		        Configuration.getSysOut().println("COOS cnst "+ cnst + " parms length " + parms.length);
				if (debug) Configuration.getSysOut().println(parms[0]);
			}
		}
		else
			cnsts = clazz.getDeclaredConstructors();
		// This check comes after the fieldless path, so a fieldless SwingWorker with a no-argument
		// constructor becomes a blank placeholder even when done. A worker that is still running
		// continues to the parmed path.
		if (obj instanceof SwingWorker)
			if (((SwingWorker<?, ?>)obj).isDone())
				return null;
		Configuration.getSysOut().println("CustomOOS: falling through with no change for current class: "+ clazz + " fields length " + fields.length + " declared " + clazz.getDeclaredFields().length);
		print_class(clazz,false);
		return ParmedSerializableObject.getSerializableObject(cnsts, fields);
	}

	/**
	 * Looks up the system property "serial.blank." plus the class name. For class a.B, a value of
	 * a.B yields BlankSerializableObject("a.B"), while any other value names a class built with no
	 * arguments. Otherwise "serial.a.B" names a class built with obj as its only argument. A
	 * failed build prints its stack trace and falls through to the marker interface checks, and an
	 * object matching none of them is returned unchanged.
	 */
	public static Object oldGetSerializableObject (Object obj) {
		String prop = null;
		boolean blankArray = false;
		boolean parmedArray = false;
		prop = System.getProperty("serial.blank." + obj.getClass().getName());
		if (prop != null) {
			// wrap this object so it calls the public default constructor if found
			try {
				if (prop.equals(obj.getClass().getName())) {
					if(logger.isDebugEnabled())
						logger.debug("CustomOOS: Wrapping public default constructor in BlankSerializableObject");
					return new BlankSerializableObject(prop);
				}
				if(logger.isDebugEnabled()) 
					logger.debug("CustomOOS: Substituting ParmedSerializableObject for " +prop + " for " + obj + " as placeholder only");
				Object replacement = GestaltClasses.newInstance(prop,new Object[]{});
				return replacement;
			} catch (Exception ex) { ex.printStackTrace(); }
		}
		else {
			prop = System.getProperty("serial." + obj.getClass().getName());
			if (prop != null) {
				if(logger.isDebugEnabled()) 
					logger.debug("CustomOOS: Substituting ParmedSerializableObject for " +prop + " for " + obj);
				// wrap standard constructor
				try {
					return GestaltClasses.newInstance(prop,new Object[]{obj});
				} catch (Exception ex) { ex.printStackTrace(); }
			}
		}
		if (obj instanceof BlankSerializable || blankArray) {
			if(logger.isDebugEnabled()) 
				logger.debug("CustomOOS: Substituting BlankSerializableObject for " + obj);
			return new BlankSerializableObject(obj.getClass().getName());
		}
		else if (obj instanceof ParmedSerializable || parmedArray) {
			if(logger.isDebugEnabled()) 
				logger.debug("CustomOOS: Substituting ParmedSerializableObject for " + obj);
			return getParmedSerializableObject(obj.getClass().getName(),obj);
		}

		return obj;
	}
	/**
	 * The object fills both vectors through getParms. They are copied index by index, so the order
	 * of classes and parameters is kept as given.
	 */
	private static Object getParmedSerializableObject(String name,Object obj){
		Vector<Class<?>> classVector = new Vector<Class<?>>();
		Vector<Object> parmVector = new Vector<Object>();
		((ParmedSerializable)obj).getParms(classVector,parmVector);
		Class[] classes = new Class[classVector.size()];
		for(int i=0; i<classes.length; i++){
			classes[i] = classVector.elementAt(i);
		}
		Object[] parms = new Object[parmVector.size()];
		for(int i=0; i<parms.length; i++){
			parms[i] = parmVector.elementAt(i);
		}
		return new ParmedSerializableObject(((ParmedSerializable)obj).getName(), classes, parms);
	}
	
	/**
	 * With display_super true, only public constructors and public methods, including inherited
	 * ones, are listed. With false, declared members of any access are listed. Fields are always
	 * the declared ones.
	 */
	public static void print_class(Class<?> c,boolean display_super){
		if(c.isInterface()) System.out.print(Modifier.toString(c.getModifiers())+" "+c.getName());
		else System.out.print(Modifier.toString(c.getModifiers()) + " class "+ c.getName() +" extends "+ c.getSuperclass().getName());		
		Class[] interfaces = c.getInterfaces();
		if ((interfaces != null) && (interfaces.length > 0)){
			if(c.isInterface()) System.out.print(" extends ");
			else System.out.print(" implements ");
			for(int i = 0; i < interfaces.length; i++){
				if (i > 0) System.out.print(", ");
				System.out.print(interfaces[i].getName());
			}
		}
		System.out.println(" {");
		System.out.println(" // Constructors");
		Constructor[] constructors = null;
		if(display_super) constructors = c.getConstructors();
		else constructors = c.getDeclaredConstructors();
		for(int i = 0; i < constructors.length; i++) print_method_or_constructor(constructors[i]);
		System.out.println(" // Fields");
		Field[] fields = c.getDeclaredFields();
		for(int i = 0; i < fields.length; i++) print_field(fields[i]);
		System.out.println(" // Methods");
		Method[] methods = null;
		if(display_super) methods = c.getMethods();
		else methods = c.getDeclaredMethods();
		for(int i = 0; i < methods.length; i++) print_method_or_constructor(methods[i]);
		System.out.println("} ");
	}
	/**
	 * Peels one array level per loop pass. For int[][], two passes give "int" plus "[][]".
	 */
	public static String typename(Class<?> t){
		String brackets = "";
		for(; t.isArray(); t = t.getComponentType()) brackets += "[]";
		return t.getName() + brackets;
	}
	/**
	 * Zero gives an empty string, so no stray space is printed. Otherwise a trailing space
	 * separates the modifiers from the type, e.g. "public static ".
	 */
	public static String modifiers(int m){
	if (m == 0) return "";
	else return Modifier.toString(m) + " ";
	}
	public static void print_field(Field f){
		System.out.print("   " + modifiers(f.getModifiers()) + typename(f.getType()) +" " + f.getName() + ";");
		// If this field is public, print its value
		Class<?> c = f.getType();
		// Matches "public" inside the modifier text.
		if (Modifier.toString(f.getModifiers()).indexOf("public") > -1) {
		if (c.equals(int.class)){
			int intVal = 0;			
			System.out.print("\t\t\t// = ");			
			// getInt(null) reads a static value. For an instance field the exception's trace is
			// printed and the value shown stays 0.
			try { intVal = f.getInt(null); } catch (Exception ex){ ex.printStackTrace(); }
			System.out.print(intVal);
		}
		else if (c.equals(short.class)){
			short shortVal = 0;			
			System.out.print("\t\t\t// = ");
			try { shortVal = f.getShort(null); } catch (Exception ex){ ex.printStackTrace(); }
			System.out.print(shortVal);
		}
		else if (c.equals(double.class) || c.equals(boolean.class) || c.equals(long.class) || c.equals(float.class)){
		}
		}
		System.out.print("\n");
	}
	public static void print_method_or_constructor(Member member){
		Class<?> returntype = null;
		Class[] parameters;
		Class[] exceptions;
		if(member instanceof Method){
			Method m = (Method) member;
			returntype = m.getReturnType();
			parameters = m.getParameterTypes();
			exceptions = m.getExceptionTypes();
		}else{
			Constructor<?> c = (Constructor<?>) member;
			parameters = c.getParameterTypes();
			exceptions = c.getExceptionTypes();
		}
		System.out.print("   " + modifiers(member.getModifiers()) +
			((returntype != null) ?
			(typename(returntype)+"   ") : "")
			+ member.getName() + "(");
		for(int i = 0; i < parameters.length; i++){
			if(i > 0) System.out.print(", ");
			System.out.print(typename(parameters[i]));
		}
		System.out.print(")");
		if(exceptions.length > 0) System.out.print(" throws ");
		for(int i = 0; i < exceptions.length; i++){
			if (i > 0) System.out.print(", ");
			System.out.print(typename(exceptions[i]));
		}
		System.out.println(";");
	}
}
