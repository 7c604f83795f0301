// A stand-in for the tool's component library, which is not available here; it loads a small catalog.
package com.torrazo.sopclibrary;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;

public class ComponentConnection extends ComponentElement implements IConnection
{
    private IConnectionPoint start;
    private IConnectionPoint end;

    static ComponentConnection create(ComponentClass componentClass)
    {
        ComponentConnection result = new ComponentConnection();
        result.defineParameters(componentClass);
        return result;
    }

    public String getType()
    {
        return getElementClass().getName();
    }

    public IConnectionPoint getStart()
    {
        return start;
    }

    public IConnectionPoint getEnd()
    {
        return end;
    }

    public void setStart(IConnectionPoint start)
    {
        this.start = start;
    }

    public void setEnd(IConnectionPoint end)
    {
        this.end = end;
    }
}
