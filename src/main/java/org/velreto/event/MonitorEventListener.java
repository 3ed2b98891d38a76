package org.velreto.event;

import java.util.EventListener;

/**
 * Listens to a CmdMonitor.
 */
public interface MonitorEventListener extends EventListener {
}
