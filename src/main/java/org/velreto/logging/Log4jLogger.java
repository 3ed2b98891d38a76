/*
 * Routes the LoggerInterface calls to a log4j Logger that is found and called only through
 * reflection, so this class loads even when log4j is absent. Each constructor resolves the static
 * Logger.getLogger(String) and keeps the result in cat. Every level method then looks up the
 * matching instance method by name and parameter types and invokes it. When cat is null, each log
 * call returns at once, while the two level checks report enabled. Reflection failures are caught
 * inside each public method, so none of them throws to the caller.
 */
package org.velreto.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.velreto.psuedoGestalt.reflect.ReflectionContainer;

/**
 *
 *  This wrapper class is meant to be compiled without a compile-time dependency on log4j; every call to log4j
 * goes through reflection.
 */
@SuppressWarnings("unused")
public class Log4jLogger implements LoggerInterface, ReflectionContainer {

    /**
     * Holds the log4j Logger instance, typed as Object; null when log4j could not be loaded or
     * getLogger failed.
     */
    Object cat = null;

    /**
     * Names passed to configure, kept without duplicates; nothing else in this class reads them.
     */
    Vector<String> configs = new Vector<String>();


    @SuppressWarnings("rawtypes")
    public Log4jLogger(){

        try {

            // Uses the fixed category name "org"; the static invoke derives the parameter type
            // String from the argument's runtime class.
            cat = invoke(Class.forName("org.apache.log4j.Logger"),"getLogger", new Object[]{"org"});

        } catch (Exception e ){
            // log4j is not usable; cat stays null
        }
    }

    @SuppressWarnings("rawtypes")
    public Log4jLogger(String clazz) {

        try{
            cat = invoke(Class.forName("org.apache.log4j.Logger"),"getLogger", new Object[]{clazz});

        } catch (Exception e) {
            // log4j is not usable; cat stays null
        }
    }

    public boolean isDebugEnabled(){

        if ( cat == null ) {
            return true;
        }

        try {
            // An empty parameter array selects the no-argument isDebugEnabled; the Boolean result
            // is unboxed, and any failure falls through to true.
            return  (Boolean)invoke(cat, "isDebugEnabled", new Object[] {}, new Class[] {});
        } catch (Exception e){
            // if the call fails, by default we'll show debug statements
        }

        return true;
    }

    public boolean isInfoEnabled(){

        if ( cat == null ) {
            return true;
        }

        try {
            return  (Boolean)invoke(cat, "isInfoEnabled", new Object[] {}, new Class[] {});
        } catch (Exception e){
            // if the call fails, by default we'll show info statements
        }

        return true;
    }

    public void debug(String string) {
        debug((Object)string);

    }

    public void debug(Object object) {
        if ( cat == null ) {
            return;
        }

        try{
            // The parameter type is declared as Object rather than taken from the argument, so
            // log4j's debug(Object) is matched for any message type. Any failure is dropped
            // without output.
            invoke(cat, "debug", new Object[] {object}, new Class[] {Object.class});
        } catch (Exception e ){
        }
    }

    public void debug(String string, Throwable tossed){
        debug((Object)string, tossed);
    }

    public void debug( Object object, Throwable tossed ) {
        if ( cat == null ) {
            return;
        }

        try{
            // Matches debug(Object, Throwable); here failures print their stack trace instead of
            // being dropped.
            invoke(cat, "debug", new Object[] {object, tossed}, new Class[] {Object.class, Throwable.class});
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void error(String string ){
        error((Object)string);
    }

    public void error(Object obj){
        if ( cat == null ) {
            return;
        }

        try{
            invoke(cat, "error", new Object[] {obj}, new Class[] {Object.class});
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void error(String string, Throwable tossed){
        error((Object)string, tossed);
    }

    public void error( Object obj, Throwable tossed ){
        if ( cat == null ) {
            return;
        }

        try{
            invoke(cat, "error", new Object[] {obj, tossed}, new Class[] {Object.class, Throwable.class});
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void warn(String string ){
        warn((Object)string);
    }

    public void warn(Object obj ){
        if ( cat == null ) {
            return;
        }

        try{
            invoke(cat, "warn", new Object[] {obj}, new Class[] {Object.class});
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void warn(String string, Throwable tossed ){
        warn((Object)string, tossed);
    }

    public void warn( Object obj, Throwable tossed ) {
        if ( cat == null ) {
            return;
        }

        try{
            invoke(cat, "warn", new Object[] {obj, tossed}, new Class[] {Object.class, Throwable.class});
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void info(String string) {
        info((Object)string);
    }

    public void info(Object obj) {
        if ( cat == null ) {
            return;
        }

        try{
            invoke(cat, "info", new Object[] {obj}, new Class[] {Object.class});
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void info(String string, Throwable tossed ){
        info((Object)string, tossed);
    }

    public void info(Object obj, Throwable tossed ){
        if ( cat == null ) {
            return;
        }

        try{
            invoke(cat, "info", new Object[] {obj, tossed}, new Class[] {Object.class, Throwable.class});
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    // only remembers the configuration names; nothing is passed on to log4j
    public void configure( String string ){
        // A name already present is ignored, so each name is stored once.
        if ( configs.contains(string)){
            return;
        }


        try{
            configs.addElement(string);

        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    @SuppressWarnings("rawtypes")
    private Object invoke(Class clazz, String method, Object[] objs  ) throws Exception {

        if ( clazz == null ) {
            throw new ClassNotFoundException("Log4jLogger: invoke class not found");
        }

        try {

            // Parameter types come from each argument's runtime class, so getMethod finds only a
            // method declared with exactly those classes; a String argument selects
            // getLogger(String).
            Class[] carray = new Class[objs.length];
            for ( int i = 0; i < objs.length; i++ ){
                carray[i] = objs[i].getClass();
            }

            Method m = clazz.getMethod(method,carray);
            if ( objs == null ){
                throw new IllegalArgumentException("Log4jLogger: invoke of "+clazz.getName()+"."+method+" with null arguments passed");
            }
            for ( int i = 0; i < objs.length; i++ ) {
                if ( objs[i] == null ){
                    throw new IllegalArgumentException("Log4JLogger: invoke of "+clazz.getName()+"."+method+" with a null argument");
                }
            }
            // The null receiver makes this a static call.
            return m.invoke( null, objs );

        } catch (InvocationTargetException ite) {
            // Unwraps the exception thrown by the log4j method and rethrows a plain Exception
            // carrying its text; other reflection exceptions such as NoSuchMethodException
            // propagate unchanged.
            throw new Exception("Log4jLogger: invoke target exception...\n"
                    + ite.getTargetException().toString()
                    );
        }
    }

    @SuppressWarnings("rawtypes")
    private Object invoke(Object object, String method, Object[] objs, Class[] carray ) throws Exception {
        try {
            // getMethod searches only public methods of the runtime class and its supertypes,
            // using the declared types the caller supplies.
            Method m = object.getClass().getMethod(method,carray);
            return m.invoke( object, objs );
        } catch (InvocationTargetException ite) {
            throw new Exception(ite.getTargetException().toString());
        }
    }

    /**
     * Returns a new array on each call, holding the fully qualified names of two appender classes.
     */
    public static String[] getReflected(){
        String[] otherClasses = {
            "org.velreto.log4j.SysOutAppender",
            "org.velreto.log4j.ConsoleAppender"
        };

        return otherClasses;
    }


}
