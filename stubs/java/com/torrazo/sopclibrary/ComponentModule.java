// A stand-in for the tool's component library, which is not available here; it loads a small catalog.
package com.torrazo.sopclibrary;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.ptf.IModuleImportPTF;
import com.torrazo.utilities.altNode.AltNode;

import java.util.ArrayList;
import java.util.List;

public class ComponentModule extends ComponentElement implements IModule, IModuleImportPTF
{
    private String                 name;
    private List<IConnectionPoint> points = new ArrayList<IConnectionPoint>();

    static ComponentModule create(ComponentClass componentClass)
    {
        ComponentModule result = new ComponentModule();
        result.defineParameters(componentClass);
        AltNode[] pointDefinitions = componentClass.getDefinition().getChildren("POINT");
        for (AltNode pointDefinition : pointDefinitions)
        {
            result.points.add(ComponentPoint.create(result, pointDefinition));
        }
        // A point names its associated points, so all of them must exist first.
        for (int i = 0; i < pointDefinitions.length; i++)
        {
            ((ComponentPoint) result.points.get(i)).associate(pointDefinitions[i]);
        }
        return result;
    }

    IConnectionPoint findPoint(String pointName)
    {
        for (IConnectionPoint point : points)
        {
            if (point.getName().equals(pointName))
                return point;
        }
        return null;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<IConnectionPoint> getConnectionPoints()
    {
        return points;
    }

    /**
     * Copies the module's WIZARD_SCRIPT_ARGUMENTS values whose names match its parameters.
     */
    public void importPTF(AltNode modulePtf, IMessageLogger logger)
    {
        AltNode arguments = modulePtf.getChild("WIZARD_SCRIPT_ARGUMENTS");
        if (arguments == null)
            return;
        for (AltNode argument : arguments.getChildren())
        {
            if (hasParameter(argument.getKey()))
                setValueString(argument.getKey(), argument.getValue());
        }
    }
}
