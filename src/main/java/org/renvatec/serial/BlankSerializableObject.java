package org.renvatec.serial;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Stands in the stream for a part that can't be serialized itself; on
 * reading it is replaced by a new one made through the part's no-argument
 * constructor.
 */
public class BlankSerializableObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cls;

	public BlankSerializableObject(String cls) {
		this.cls = cls;
	}

	private Object readResolve() throws ObjectStreamException {
		try {
			Constructor<?> cnst = Class.forName(cls).getDeclaredConstructor();
			cnst.setAccessible(true);
			return cnst.newInstance();
		} catch (Exception ex) {
			InvalidObjectException ioe = new InvalidObjectException("BlankSerializableObject: can't make " + cls);
			ioe.initCause(ex);
			throw ioe;
		}
	}
}
