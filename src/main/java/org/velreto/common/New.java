/*
 * Empty class with a no-op constructor and a main that does nothing.
 */
package org.velreto.common;

public class New {
   

   public New() {

   }

   public static void main(String[] args) {

   }
   

}
