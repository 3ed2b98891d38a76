/*
 * Holds a class and a value, both fixed at construction since no setters exist, as stored by
 * SymbolTable under a name.
 */
package org.velreto.common;

/**
 * <h3>ShellInstance</h3>
 * The ShellInstance is a shell instance
 *
 **/
public class ShellInstance {
   
   private Class<?> clazz;
   private Object value;

   public ShellInstance(Class<?> clazz, Object value) {
      this.clazz = clazz;
      this.value = value;
   }

   public Class<?> getIClass() {
      return clazz;
   }

   public Object getIValue() {
      return value;
   }
	  
}
