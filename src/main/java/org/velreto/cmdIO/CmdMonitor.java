package org.velreto.cmdIO;

import org.velreto.event.MonitorEventListener;

/**
 * A monitor of the system's processes.
 */
public interface CmdMonitor {

	void addMonitorEventListener(MonitorEventListener l);

	void removeMonitorEventListener(MonitorEventListener l);

}
