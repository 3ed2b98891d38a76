package us.ixtaro.hp.common;

import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.nio.file.Path;

/**
 * The application wrapper of the running OS: its folders and the files dropped on it.
 */
public abstract class Application {

	private static Application application = null;

	/**
	 * @return the OSXApplication on macOS, else the LinuxApplication
	 */
	public static synchronized Application getApplication() {
		if (application == null) {
			String cls = System.getProperty("os.name").equals("Mac OS X")
					? "us.ixtaro.osx.OSXApplication" : "us.ixtaro.linux.LinuxApplication";
			try {
				application = (Application) Class.forName(cls).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException roe) {
				throw new IllegalStateException("Application: no " + cls, roe);
			}
		}
		return application;
	}

	public abstract OpenFilesHandler getOpenFilesHandler();

	public abstract Path getFolder(DataTypes option);

	protected abstract void doDropped(File[] files);
}
