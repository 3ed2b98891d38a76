/*
 * main loads and initializes the class named by args[0] in package us.ixtaro.shell, printing the
 * error if the class is not found.
 */
package org.velreto.common;

public class ShellObject {
   
   public ShellObject() {

   }

   public static void main(String[] args) {
      try {
         Class.forName("us.ixtaro.shell."+args[0]);
      } catch (ClassNotFoundException cnfe) {
	 cnfe.printStackTrace();
      }
   }
   

}
