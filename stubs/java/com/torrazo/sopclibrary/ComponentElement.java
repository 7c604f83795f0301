// A stand-in for the tool's component library, which is not available here; it loads a small catalog.
package com.torrazo.sopclibrary;

import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.utilities.altNode.AltNode;

import java.util.Map;

/**
 * A module or connection holding the typed parameters its class defines, set to their defaults.
 */
abstract class ComponentElement extends BeanElement
{
    private static final Map<String, Class<?>> TYPES = Map.of("Integer", Integer.class, "Long", Long.class,
        "Boolean", Boolean.class, "String", String.class);

    protected void defineParameters(ComponentClass componentClass)
    {
        elementClass = componentClass;
        for (AltNode parameter : componentClass.getDefinition().getChildren("PARAMETER"))
        {
            defineParameter(parameter.getValue(), TYPES.get(parameter.getValue("type")), parameter.getValueBoolean("derived"));
            setValueString(parameter.getValue(), parameter.getValue("default"));
        }
    }
}
