package org.velreto.event;

/**
 * A chain of MonitorEventListeners, in the manner of AWTEventMulticaster:
 * add and remove return the new head of the chain, null when it is empty.
 */
public class MonitorEventMulticaster implements MonitorEventListener {

   protected final MonitorEventListener a, b;

   protected MonitorEventMulticaster(MonitorEventListener a, MonitorEventListener b) {
      this.a = a;
      this.b = b;
   }

   public static MonitorEventListener add(MonitorEventListener a, MonitorEventListener b) {
      if (a == null) return b;
      if (b == null) return a;
      return new MonitorEventMulticaster(a, b);
   }

   public static MonitorEventListener remove(MonitorEventListener l, MonitorEventListener old) {
      if (l == old || l == null) return null;
      if (l instanceof MonitorEventMulticaster) {
         MonitorEventMulticaster m = (MonitorEventMulticaster) l;
         if (old == m.a) return m.b;
         if (old == m.b) return m.a;
         MonitorEventListener a2 = remove(m.a, old);
         MonitorEventListener b2 = remove(m.b, old);
         if (a2 == m.a && b2 == m.b) return m;
         return add(a2, b2);
      }
      return l;
   }
}
