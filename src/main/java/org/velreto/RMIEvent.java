/*
 * Serializable pair of a name and a parameter; the constructor refuses a Vector parameter holding
 * any element that is not Serializable.
 */
package org.velreto;

import java.io.Serializable;
import java.util.Vector;

/**
 * The transfer object passed to RMIClientInterface.fire. A Vector
 * parm may only hold Serializable elements.
 */

public class RMIEvent implements Serializable {
    Object parm; String name;
    public RMIEvent(Object parm,String name) {
        // Only Vector parameters are inspected; null and other types are stored unchecked, and the
        // exception names the first bad element by index order.
        if(parm instanceof Vector) {
            for(int i=0;i<((Vector) parm).size();i++) {
                if( ! (((Vector) parm).elementAt(i) instanceof Serializable) ) {
                    throw new IllegalArgumentException(new StringBuilder("RMIEvent: Vector parm")
                            .append(" includes non-serializeble ").append(((Vector) parm).elementAt(i)).toString());
                }
            }
        }
        this.parm = parm;
        this.name = name;
    }
    public Object getParm() {
        return parm;
    }
    public String getName() {
        return name;
    }
}
