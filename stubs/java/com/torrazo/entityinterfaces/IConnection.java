// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces;

public interface IConnection extends IElement
{
    String getType();

    IConnectionPoint getStart();

    IConnectionPoint getEnd();

    void setStart(IConnectionPoint start);

    void setEnd(IConnectionPoint end);
}
