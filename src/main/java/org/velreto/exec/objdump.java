package org.velreto.exec;

public class objdump {
   public static void main(String[] args) {
      ExecutableInterface dumper = new RuntimeExecutable("/usr/libexec/binutils/objdump");
      dumper.exec(args);
   }
}
