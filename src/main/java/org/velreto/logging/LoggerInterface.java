package org.velreto.logging;

@SuppressWarnings("javadoc")
public interface LoggerInterface {

    // is logging at the INFO level enabled
    public boolean isInfoEnabled();

    // is logging at the DEBUG level enabled
    public boolean isDebugEnabled();

    // log a string message at the DEBUG level
    public void debug(String msg);

    // log an object at the DEBUG level as long as the DEBUG level is enabled
    public void debug(Object msg);

    public void debug(String msg, Throwable tossed);

    public void warn(String msg);

    public void warn(Object object);

    public void warn(String msg, Throwable tossed);

    public void error(String msg);

    public void error(Object object);

    public void error(String msg, Throwable tossed);

    // log a string message at the INFO level
    public void info(String msg);

    // log an object at the INFO level as long as INFO level logging is enabled
    public void info(Object msg);

    public void info(String msg, Throwable tossed);

    public void configure( String propertiesFile );
}
