/*
 * Hands out loggers, preferring a Log4jLogger and falling back to a PrintlnLogger when
 * constructing one throws. The no-argument getter keeps one shared logger, while the named getter
 * caches loggers per name in a Hashtable.
 */
package org.velreto.logging;

import java.util.Hashtable;

public class Logger {

    static LoggerInterface instance = null;
    static final LoggerInterface generic = new PrintlnLogger("root");

    static Hashtable<String, LoggerInterface> loggers = new Hashtable<String, LoggerInterface>();


    public static LoggerInterface getInstance() {

        if ( instance != null ){
            return instance;
        }

        try {
            instance = new Log4jLogger();
        } catch (Exception e ){
            // Once the fallback is stored in instance, later calls return it without retrying
            // Log4j.
            instance = generic;
        }

        return instance;
    }

    public static LoggerInterface getInstance(String clazz){
        LoggerInterface logger = loggers.get(clazz);
        if ( logger != null ){
            return logger;
        }

        try {
            logger = new Log4jLogger(clazz);
            loggers.put(clazz,logger);
            return logger;

        } catch ( Exception e ){
            // This fallback is not put in the map, so the next call for the same name tries Log4j
            // again.
            return new PrintlnLogger(clazz);

        }

    }
}
