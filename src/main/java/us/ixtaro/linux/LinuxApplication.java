/*
 * Linux implementation of Application that maps folder categories to directories under the user's
 * home, creating the log and documents folders on first request. The open-files handler, app-name
 * lookup, drop and ready hooks do nothing or return null here.
 */
package us.ixtaro.linux;

import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

public class LinuxApplication extends Application {

    @Override
	public OpenFilesHandler getOpenFilesHandler() {
		return null;
	}

    @Override
	public Path getFolder(DataTypes option) {
        try {
            if (option == DataTypes.USER) {
                return null;
            } else if (option == DataTypes.PERMANENT) {
                return null;
            } else if (option == DataTypes.LOG) {
                // LOG resolves to .local/state/HalfPipe under user.home, so with home /home/u it
                // yields /home/u/.local/state/HalfPipe, created along with any missing parents.
                Path log = Paths.get(System.getProperty("user.home"), ".local", "state", "HalfPipe");
                if (Files.notExists(log)) Files.createDirectories(log);
                return log;
            } else if (option == DataTypes.DOCUMENTS) {
                Path hp = Paths.get(System.getProperty("user.home"), "Documents", "hpfiles");
                if (Files.notExists(hp)) Files.createDirectories(hp);
                return hp;
            }
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
        // Also reached for categories with no branch above.
        return null;
	}

    public static File getFolder(String app) {
        return null;
    }

    @Override
	protected void doDropped(File[] files) {
	}

    public static synchronized void setReady(boolean r) {
    }

}
