/*
 * Runs the external nm command with the command-line arguments unchanged.
 */
package org.velreto.exec;

public class nm {
   public static void main(String[] args) {
      ExecutableInterface compiler = new RuntimeExecutable("nm");
      compiler.exec(args);
   }
}
