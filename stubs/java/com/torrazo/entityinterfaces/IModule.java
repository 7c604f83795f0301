// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces;

import java.util.List;

public interface IModule extends IElement
{
    String getName();

    void setName(String name);

    /**
     * Never null.
     */
    List<IConnectionPoint> getConnectionPoints();
}
