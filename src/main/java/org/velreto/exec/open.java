/*
 * Runs the external open command with the command-line arguments unchanged.
 */
package org.velreto.exec;

public class open {
   public static void main(String[] args) {
      ExecutableInterface opener = new RuntimeExecutable("open");
      opener.exec(args);
   }
}
