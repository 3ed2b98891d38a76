package org.renvatec.serial;

import java.util.Vector;

/**
 * A part that is rebuilt through the constructor that takes its parameters
 * when written by CustomObjectOutputStream.
 */
public interface ParmedSerializable {

	String getName();

	String getSerializedName();

	void getParms(Vector<Class<?>> classes, Vector<Object> parms);

	void serializeInit();

	void serializeInit(Object me);

}
