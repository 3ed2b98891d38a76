/*
 * Base class whose static defaults report synchronous running and no context.
 */
package org.velreto.psuedoGestalt;

public class RunnerInterface {

    public static boolean isAsync(){return false;};

    public static String getContext(){
        return null;
    }
}
