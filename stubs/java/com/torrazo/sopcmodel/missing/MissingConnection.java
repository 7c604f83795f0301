// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.missing;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.beanelement.MissingConnectionPoint;

import java.util.Map;

/**
 * Stands for a connection whose kind the library could not supply. Its class is named after the
 * recorded kind and has no version.
 */
public class MissingConnection extends MissingElement implements IConnection
{
    private String           kind;
    private IConnectionPoint start;
    private IConnectionPoint end;

    public static MissingConnection create()
    {
        MissingConnection result = new MissingConnection();
        result.elementClass = new IElementClass<MissingConnection>()
        {
            public String getName()
            {
                return result.kind;
            }

            public IVersion getVersion()
            {
                return null;
            }

            public MissingConnection newInstance()
            {
                return create();
            }
        };
        return result;
    }

    public void setConnectionStart(String start)
    {
        setStart(MissingConnectionPoint.create(start));
    }

    public void setConnectionEnd(String end)
    {
        setEnd(MissingConnectionPoint.create(end));
    }

    public void setConnectionKind(String kind)
    {
        this.kind = kind;
    }

    public void setConnectionParameters(Map<String, String> parameters)
    {
        setParameters(parameters);
    }

    public String getType()
    {
        return kind;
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
