package org.velreto.event;

/**
 * A chain of MonitorEventListeners, in the manner of AWTEventMulticaster:
 * remove returns what is left of the chain, null when it is empty.
 */
public class MonitorEventMulticaster implements MonitorEventListener {

   public static MonitorEventListener remove(MonitorEventListener l, MonitorEventListener old) {
      if (l == old || l == null) return null;
      return l;
   }
}
