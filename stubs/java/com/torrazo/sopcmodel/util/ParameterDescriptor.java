// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IParameterDescriptor;

public class ParameterDescriptor<T> implements IParameterDescriptor<T>
{
    private String   name;
    private Class<T> type;
    private boolean  derived;

    public static <T> ParameterDescriptor<T> create(String name, Class<T> type, boolean derived)
    {
        ParameterDescriptor<T> result = new ParameterDescriptor<T>();
        result.name = name;
        result.type = type;
        result.derived = derived;
        return result;
    }

    public String getName()
    {
        return name;
    }

    public Class<T> getType()
    {
        return type;
    }

    public boolean isDerived()
    {
        return derived;
    }
}
