/*
 * Loads classes by sending every loadClass request to the system class loader instead of the
 * inherited loading logic, printing trace lines when debug or verbose is set.
 */
package org.velreto.psuedoGestalt.context;

/**
 * A context that loads every class as a system class.
 */
public class RunnerSystemContext extends RunnerContext {
    
    public RunnerSystemContext(String name) {
        super(name);
    }

    public synchronized Class loadClass(String className, boolean resolveIt) throws java.lang.ClassNotFoundException {
        if (debug || verbose)
            System.out.println("        >>>>>> Context "+contextName+"  - Load class : "+className); 
        // The name goes through ContextUtils.pkg first; resolveIt is ignored, and a missing class
        // throws ClassNotFoundException from findSystemClass.
        Object result = super.findSystemClass(ContextUtils.pkg(className));
        if (debug || verbose)
            System.out.println("        >>>>>> returning system class (in CLASSPATH).");

        return (Class)result;
    }
   
}
