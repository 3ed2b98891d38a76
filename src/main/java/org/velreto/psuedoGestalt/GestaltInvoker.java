package org.velreto.psuedoGestalt;

import java.io.Serializable;

/**
 * <p>
 * The core of the hypercmd runtime execution. Synchronous and Pipeline operations are done via threads.
 * </p>
 */

public class GestaltInvoker implements Serializable {

  public synchronized void wakeUp() {
    notify();
  }
   
  public synchronized void exec(Thread runner) {
    exec(runner,((Runner)runner).getAsync());
  }

  public synchronized void exec(Thread runner, boolean async) {
    runner.start();
    // synchronous runs that are not piped wait for a wakeUp()
    if (!async && !((Runner)runner).isPipedOut()) {
      try {
         wait();
       } catch (InterruptedException iex) {
         iex.printStackTrace();
       }
    }
  }
}
