/*
 * Runs the external otool command with the command-line arguments unchanged.
 */
package org.velreto.exec;

public class otool {
   public static void main(String[] args) {
      ExecutableInterface compiler = new RuntimeExecutable("otool");
      compiler.exec(args);
   }
}
