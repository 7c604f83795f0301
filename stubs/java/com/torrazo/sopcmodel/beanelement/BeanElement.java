// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.internal.conversions.Converter;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.torrazo.sopcmodel.util.SOPCModelError;
import com.torrazo.utilities.AltString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element holding a typed value for each parameter it defines. Its extensions are the
 * interfaces it implements.
 */
public abstract class BeanElement implements IElement
{
    private static final Converter CONVERTER = Converter.getBasicConverter();

    private Map<String, IParameterDescriptor<?>> descriptors = new LinkedHashMap<String, IParameterDescriptor<?>>();
    private Map<String, Object>                  values      = new HashMap<String, Object>();
    protected IElementClass<?>                   elementClass;

    protected void defineParameter(String name, Class<?> type, boolean derived)
    {
        descriptors.put(name, ParameterDescriptor.create(name, type, derived));
    }

    protected boolean hasParameter(String name)
    {
        return descriptors.containsKey(name);
    }

    protected void clearParameters()
    {
        descriptors.clear();
        values.clear();
    }

    public IElementClass<?> getElementClass()
    {
        return elementClass;
    }

    public Collection<IParameterDescriptor> getParameterDescriptors()
    {
        return new ArrayList<IParameterDescriptor>(descriptors.values());
    }

    public <T> T getValue(String parameterName, Class<T> type)
    {
        return type.cast(values.get(parameterName));
    }

    public String getValueString(String parameterName)
    {
        return (String) CONVERTER.convert(values.get(parameterName), typeOf(parameterName), String.class);
    }

    /**
     * A value of another type than the parameter's is converted through its text.
     */
    public void setValue(String parameterName, Object value)
    {
        Class<?> type = typeOf(parameterName);
        if (value != null && !type.isInstance(value))
            value = CONVERTER.convert(value.toString(), String.class, type);
        values.put(parameterName, value);
    }

    public void setValueString(String parameterName, String valueString)
    {
        values.put(parameterName, CONVERTER.convert(valueString, String.class, typeOf(parameterName)));
    }

    private Class<?> typeOf(String parameterName)
    {
        IParameterDescriptor<?> descriptor = descriptors.get(parameterName);
        if (descriptor == null)
            SOPCModelError.toss("No parameter " + AltString.quote(parameterName));
        return descriptor.getType();
    }

    public boolean validate(IMessageLogger logger)
    {
        return true;
    }

    public boolean hasExtension(Class<?> extension)
    {
        return extension.isInstance(this);
    }

    public <T> T getExtension(Class<T> extension)
    {
        return hasExtension(extension) ? extension.cast(this) : null;
    }
}
