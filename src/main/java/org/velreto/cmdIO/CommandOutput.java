/*
 * Contract for a sink that collects a command's output and can flush it.
 */
package org.velreto.cmdIO;

import java.util.AbstractCollection;

public interface CommandOutput 
{
	AbstractCollection<?> getOutput();

	void flush();
}
