/*
 * Placeholder whose main only constructs an instance through an empty constructor.
 */
package org.velreto.common;

public class Registry {

   public Registry() {

   }

   public static void main(String[] args) {

      new Registry();

   }
   

}
