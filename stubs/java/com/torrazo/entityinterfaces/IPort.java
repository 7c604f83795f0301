// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces;

public interface IPort
{
    String getName();

    String getRole();
}
