// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopcmodel.internal.conversions.Converter;

public class SopcConversions
{
    /**
     * A point becomes "module.point"; a placeholder gives back its own string.
     */
    public static void addSopcConversions(Converter converter)
    {
        converter.addConversion(IConnectionPoint.class, String.class, point ->
            (point instanceof MissingConnectionPoint) ? point.getName() : point.getModule().getName() + "." + point.getName());
    }
}
