/*
 * Runs the external gcc command through RuntimeExecutable, passing the command-line arguments
 * unchanged.
 */
package org.velreto.exec;

public class gcc {

   public static void main(String[] args) {
      ExecutableInterface compiler = new RuntimeExecutable("gcc");
      compiler.exec(args);
   }
}
