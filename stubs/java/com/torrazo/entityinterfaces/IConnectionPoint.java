// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces;

import java.util.List;

public interface IConnectionPoint extends IElement
{
    String getName();

    String getType();

    boolean isStart();

    IModule getModule();

    IConnectionPoint getAssociatedClockReset();

    List<IPort> getPorts();
}
