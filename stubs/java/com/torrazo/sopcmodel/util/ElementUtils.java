// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

public class ElementUtils
{
    /**
     * The point's first port with that role, or null.
     */
    public static IPort getPortByRole(IConnectionPoint point, String role)
    {
        for (IPort port : point.getPorts())
        {
            if (role.equals(port.getRole()))
                return port;
        }
        return null;
    }
}
