/*
 * Stand-in for us.ixtaro.osx.AEPermit, HalfPipe's native call of macOS's
 * AEDeterminePermissionToAutomateTarget: asks the host's osascript(1) to send
 * the application one harmless Apple event and gives its OSStatus.
 */
package us.ixtaro.osx;

public class AEPermit {

	static final int errAEEventNotPermitted = -1743;

	/**
	 * @param bundleId the application to automate
	 * @param askUserIfNeeded unused: osascript asks the user when macOS requires it
	 * @return 0 where automation of that application is permitted
	 */
	public static int aePermit(String bundleId, boolean askUserIfNeeded) {
		try {
			Process p = new ProcessBuilder("osascript", "-e",
					"tell application id \"" + bundleId + "\" to get name").start();
			return p.waitFor() == 0 ? 0 : errAEEventNotPermitted;
		} catch (Exception ex) {
			return errAEEventNotPermitted;
		}
	}
}
