package us.ixtaro.net;

import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

	/**
	 * True when some network interface other than the loopback is up.
	 */
	public static boolean isNetwork() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					return true;
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}
}
