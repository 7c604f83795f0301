// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

import java.util.List;

/**
 * A placeholder for a point not yet found, named by its "module.point" string.
 */
public class MissingConnectionPoint extends BeanElement implements IConnectionPoint
{
    private String name;

    public static MissingConnectionPoint create(String dottedName)
    {
        MissingConnectionPoint result = new MissingConnectionPoint();
        result.name = dottedName;
        return result;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return null;
    }

    public boolean isStart()
    {
        return false;
    }

    public IModule getModule()
    {
        return null;
    }

    public IConnectionPoint getAssociatedClockReset()
    {
        return null;
    }

    public List<IPort> getPorts()
    {
        return List.of();
    }
}
