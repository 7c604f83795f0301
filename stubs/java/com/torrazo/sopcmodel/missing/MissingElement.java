// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.missing;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.beanelement.BeanElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A placeholder that keeps every parameter it is given as text, under any name.
 */
abstract class MissingElement extends BeanElement
{
    @Override
    public void setValue(String parameterName, Object value)
    {
        setValueString(parameterName, (value == null) ? null : value.toString());
    }

    @Override
    public void setValueString(String parameterName, String valueString)
    {
        if (!hasParameter(parameterName))
            defineParameter(parameterName, String.class, false);
        super.setValueString(parameterName, valueString);
    }

    protected void setParameters(Map<String, String> parameters)
    {
        clearParameters();
        parameters.forEach(this::setValueString);
    }

    protected Map<String, String> getParameters()
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (IParameterDescriptor<?> descriptor : getParameterDescriptors())
        {
            result.put(descriptor.getName(), getValueString(descriptor.getName()));
        }
        return result;
    }
}
