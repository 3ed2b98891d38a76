package org.renvatec.serial;

/**
 * Marks a part that is rebuilt through its no-argument constructor when
 * written by CustomObjectOutputStream.
 */
public interface BlankSerializable {
}
