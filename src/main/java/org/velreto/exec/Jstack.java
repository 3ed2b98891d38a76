/*
 * Runs the jstack tool, passing main's arguments straight through.
 */
package org.velreto.exec;

public class Jstack {
   public static void main(String[] args) {
      ExecutableInterface jstack = new RuntimeExecutable("jstack");
      jstack.exec(args);
   }
}
