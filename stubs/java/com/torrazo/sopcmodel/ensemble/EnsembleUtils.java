// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;

public class EnsembleUtils
{
    /**
     * The point named by "module.point" among all the ensemble's modules, or null.
     */
    public static IConnectionPoint findConnectionPoint(Ensemble ensemble, String dottedName)
    {
        int dot = (dottedName == null) ? -1 : dottedName.indexOf('.');
        if (dot < 0)
            return null;
        String moduleName = dottedName.substring(0, dot);
        String pointName = dottedName.substring(dot + 1);
        for (IModule module : ensemble.getModules(true))
        {
            if (!moduleName.equals(module.getName()))
                continue;
            for (IConnectionPoint point : module.getConnectionPoints())
            {
                if (pointName.equals(point.getName()))
                    return point;
            }
        }
        return null;
    }

    public static void setBonusDatum(Ensemble ensemble, IElement element, String key, Object value)
    {
        ensemble.getElementBonusData(element).put(key, value);
    }
}
