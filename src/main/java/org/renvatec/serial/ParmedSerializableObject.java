package org.renvatec.serial;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Stands in the stream for a part that is rebuilt through the constructor
 * that takes its parameters; on reading it is replaced by the part that
 * constructor makes, after its serializeInit.
 */
public class ParmedSerializableObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private Class[] types;
	private Object[] parms;

	public ParmedSerializableObject(String name, Class[] types, Object[] parms) {
		this.name = name;
		this.types = types;
		this.parms = parms;
	}

	/**
	 * For a part that says nothing of its parameters: rebuilt through its
	 * no-argument constructor, without the values of its fields; null, so
	 * dropped, when it has none.
	 */
	public static Object getSerializableObject(Constructor[] cnsts, Field[] fields) {
		for (Constructor<?> cnst : cnsts) {
			if (cnst.getParameterCount() == 0)
				return new ParmedSerializableObject(cnst.getDeclaringClass().getName(), new Class[0], new Object[0]);
		}
		return null;
	}

	private Object readResolve() throws ObjectStreamException {
		try {
			Constructor<?> cnst = Class.forName(name).getDeclaredConstructor(types);
			cnst.setAccessible(true);
			Object obj = cnst.newInstance(parms);
			if (obj instanceof ParmedSerializable)
				((ParmedSerializable) obj).serializeInit();
			return obj;
		} catch (Exception ex) {
			InvalidObjectException ioe = new InvalidObjectException("ParmedSerializableObject: can't make " + name);
			ioe.initCause(ex);
			throw ioe;
		}
	}
}
