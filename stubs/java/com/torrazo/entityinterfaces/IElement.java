// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;

/**
 * Anything in a system that has a class and typed parameter values.
 */
public interface IElement
{
    IElementClass<?> getElementClass();

    Collection<IParameterDescriptor> getParameterDescriptors();

    <T> T getValue(String parameterName, Class<T> type);

    String getValueString(String parameterName);

    void setValue(String parameterName, Object value);

    /**
     * Throws for an unknown parameter name or a value that does not parse.
     */
    void setValueString(String parameterName, String valueString);

    boolean validate(IMessageLogger logger);

    boolean hasExtension(Class<?> extension);

    <T> T getExtension(Class<T> extension);
}
