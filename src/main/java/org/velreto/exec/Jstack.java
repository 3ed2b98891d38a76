package org.velreto.exec;

public class Jstack {
   public static void main(String[] args) {
      ExecutableInterface dmg = new RuntimeExecutable("jstack");
      dmg.exec(args);
   }
}
