/*
 * Exposes one shared monitor whose process list and listener registration are handled by native
 * code; getInstance creates the object on its first call and returns that same object afterwards.
 */
package org.velreto.monitor;

import org.velreto.cmdIO.CmdMonitor;
import org.velreto.event.MonitorEventListener;
import org.velreto.event.MonitorEventMulticaster;

/**
 * <p>
 * Singleton wrapper for the Objective-C Cocoa monitor class
 * </p>
 */
public class CocoaMonitor implements CmdMonitor {

  private static CocoaMonitor instance = null;
  private MonitorEventListener mel = null;
  
  private static final native void addListener(MonitorEventListener mel);
  /**
   * Static, so native code can supply the array of process records without an instance.
   */
  public static final native SysctlInfo[] getProcessList();
  
  private CocoaMonitor() {
  }
  
  public static CocoaMonitor getInstance() {
    if (instance == null) {
      instance = new CocoaMonitor();
    }
    return instance;
  }
  
  public void addMonitorEventListener(MonitorEventListener l) {
    addListener(l);
  }

  public void removeMonitorEventListener(MonitorEventListener l) {
    // Rebuilds the listener chain held in mel with l taken out.
    mel = MonitorEventMulticaster.remove(mel, l); 
  }
}
