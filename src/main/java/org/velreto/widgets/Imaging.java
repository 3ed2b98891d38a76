/*
 * Loads AWT images and blocks until each has finished loading. The three public methods only build
 * a URL, from a class resource, a given URL, or a base URL plus a relative name. Each passes that
 * URL to getImage, which fetches the image through the watcher's toolkit, waits on a MediaTracker,
 * and writes any failure to standard error.
 */
package org.velreto.widgets;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class Imaging implements Serializable {

	
	/**
	 * Load an Image() Object from a resource name resolved against the watcher's class
	 */
	public static Image loadImageResource(String filename, Component watcher) {
		// A null filename leaves url null, so getImage returns null; a non-null filename needs a
		// non-null watcher for getClass.
		java.net.URL url = null;
		
		if (filename != null) {
			url = watcher.getClass().getResource(filename);
		
			if (url == null)
				System.err.println("loadImage() could not find \"" + filename + "\" ");
		}
		
		return getImage(url, watcher);
	}
	
	public static Image loadImage(URL url, Component watcher) {
		return getImage(url, watcher);
	}
	
	public static Image loadImage(URL url, String name, Component watcher) {
		URL tmpURL;
		try {
			tmpURL = new URL(url, name);
			return getImage(tmpURL, watcher);
		}
		catch (MalformedURLException e) {	}
		return null;
	}
	
	private static Image getImage(URL url, Component watcher) {
		Image image = null;
		
		if (url == null) return null;
		
		// Without a watcher there is no toolkit, so the image stays null and null is returned.
		if (watcher != null)
			image = watcher.getToolkit().getImage(url);


		if (image == null) {
			System.err.println("Imaging: getImage() failed for  URL \""  + url + "\"");
			return null;
		} else {
		
			MediaTracker mediaTracker = new MediaTracker(watcher);
			try {
				mediaTracker.addImage(image,0);
				// Blocks until ID 0 finishes or fails; on interruption the possibly incomplete
				// image is still returned.
				mediaTracker.waitForID(0);
			}
			catch (InterruptedException e) {
				System.err.println("Imaging: " + e);
			}
			finally {
				if ( mediaTracker.isErrorAny() ) {
					System.err.println("Imaging failed to load  URL \"" + url + "\"");
					int status = mediaTracker.statusAll(true);
					boolean loading  = ((status &  MediaTracker.LOADING ) != 0 );
					boolean aborted  = ((status &  MediaTracker.ABORTED)  != 0 );
					boolean errored  = ((status &  MediaTracker.ERRORED)  != 0 );
					boolean complete = ((status &  MediaTracker.COMPLETE) != 0 );
					System.err.println("loading: " + loading);
					System.err.println("aborted: " + aborted);
					System.err.println("errored: " + errored);
					System.err.println("complete: " + complete);
				}
			}
			
			
		}
		return image;
	}
}
