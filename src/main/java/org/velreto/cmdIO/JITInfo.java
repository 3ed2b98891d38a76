/*
 * Wraps the compiler-info list from a Java process and reads its positions 0 to 3 as the compiled,
 * failed, invalid and time values.
 */
package org.velreto.cmdIO;

import java.util.ArrayList;

class JITInfo
{
	ArrayList<String> jitinfo = new ArrayList<String>();
	
	/**
	 * Holds an empty list, so its four getters throw IndexOutOfBoundsException.
	 */
	JITInfo() {
	}
	JITInfo(ArrayList<String> jitinfo) {
		this.jitinfo = jitinfo;
	}
	public ArrayList<String> getJitInfo() {
		return jitinfo;
	}
	public String getCompiled() {
		return jitinfo.get(0);
	}
	public String getFailed() {
		return jitinfo.get(1);
	}
	public String getInvalid() {
		return jitinfo.get(2);
	}
	public String getTime() {
		return jitinfo.get(3);
	}

}
