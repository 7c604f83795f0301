// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces;

public interface IParameterDescriptor<T>
{
    String getName();

    Class<T> getType();

    boolean isDerived();
}
