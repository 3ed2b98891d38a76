/*
 * Receives files that macOS opens with or drops on the application and acts on each one by its
 * file extension. Files arriving before setReady(true) are queued in the shared static
 * droppedFiles list. Later files go straight to doDropped. The first false-to-true call of
 * setReady replays the queue through doDropped. Scripts are run, while jars and properties files
 * are copied into per-application folders from getFolder and registered with LoaderLaunchStub.
 */
package us.ixtaro.osx;

import java.awt.Desktop;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;
import us.ixtaro.hp.common.LoaderLaunchStub;
import us.ixtaro.osx.eio.FileManager;
import us.ixtaro.scripting.JSS;
import us.ixtaro.scripting.rbs;

public class OSXApplication extends Application {

	boolean dropped = false;
    protected static ArrayList<File> droppedFiles = new ArrayList<>();
    protected static boolean ready = false;
    private final static String app = "HalfPipe";
    Desktop desktop = Desktop.getDesktop();

	public OSXApplication() {
		// files dropped on the application, or opened with it, come here
		desktop.setOpenFileHandler(getOpenFilesHandler());
	}

	@Override
	public OpenFilesHandler getOpenFilesHandler() {
		return new OpenFilesHandler() {
			@Override
			public void openFiles(OpenFilesEvent e) {
                File[] files = e.getFiles().toArray(new File[0]);
                // While not ready, the files are only buffered so they can be handled once
                // setReady(true) runs.
                if (!ready) {
                    synchronized (droppedFiles) {
                        for (File f: files) {
                            droppedFiles.add(f);
                        }
                    }
                } else {
                    doDropped(files);
                }
			}
		};
	}

	/**
	 * Maps each data type to its folder, creating it when absent. For example, PERMANENT resolves
	 * to user.home/Library/HalfPipe. Types with no branch, and I/O failures, yield null.
	 */
	@Override
	public Path getFolder(DataTypes option) {
		File f = null;
		try {
			if (option == DataTypes.USER) {
				f = new File(FileManager.findFolder(FileManager.kUserDomain,
						FileManager.OSTypeToInt("asup")), app);
				// mkdir creates only the last path level.
				if (!f.exists())
					f.mkdir();
				return f.toPath();
			} else if (option == DataTypes.PERMANENT) {
				f = new File(System.getProperty("user.home") + "/Library/" + app);
				if (!f.exists())
					f.mkdir();
				return f.toPath();
			} else if (option == DataTypes.LOG) {
				f = new File(FileManager.findFolder(FileManager.kUserDomain,
						FileManager.OSTypeToInt("logs")), app);
				if (!f.exists())
					f.mkdir();
				return f.toPath();
			} else if (option == DataTypes.DOCUMENTS) {
                Path hp = Paths.get(System.getProperty("user.home"), "Documents", "hpfiles");
                // createDirectories also builds a missing Documents parent.
                if (Files.notExists(hp)) Files.createDirectories(hp);
                return hp;
			}
		} catch (FileNotFoundException fnex) {
			fnex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return null;
	}

	public static File getFolder(String app) {
		return null;
	}

	@Override
	protected void doDropped(File[] files) {
		if (files == null || files.length == 0)
			return;
		// Each file is handled on its own, and any Throwable is caught per file, so one failing
		// file does not stop the rest.
		for (File f : files) {
			String path = f.getPath();
			try {
				// Matching is a case-sensitive suffix test, and files with any other extension are
				// silently ignored.
				if (path.endsWith(".js") || path.endsWith(".hpjs")) {
					JSS.mainWithLoader(new String[]{path}, getClass().getClassLoader());
				} else if (path.endsWith(".rb") || path.endsWith(".hprb")) {
                    rbs.main(new String[]{path});
				} else if (path.endsWith(".jar")) {
					// The copy in the permanent folder, not the dropped original, is registered,
					// and a same-named jar there is overwritten.
					Path jar = Paths.get(getFolder(DataTypes.PERMANENT).toString(), f.getName());
					java.nio.file.Files.copy(f.toPath(), jar,
							StandardCopyOption.REPLACE_EXISTING);
					LoaderLaunchStub.addJar(jar);
				} else if (path.endsWith(".properties")) {
					Path properties = Paths.get(getFolder(DataTypes.USER).toString(), f.getName());
					java.nio.file.Files.copy(
							f.toPath(),
							properties,
							StandardCopyOption.REPLACE_EXISTING);
					LoaderLaunchStub.addProperties(properties);
				}
			} catch (Throwable tossed) {
                tossed.printStackTrace();
            }
		}
	}

    public static synchronized void setReady(boolean r) {
        // Only a false-to-true transition flushes the queue, so repeated setReady(true) calls do
        // not replay files.
        if (!ready && r) {
            ((OSXApplication)getApplication()).doDropped(droppedFiles.toArray(new File[0]));
            droppedFiles.clear();
        }
        ready = r;
    }

}
