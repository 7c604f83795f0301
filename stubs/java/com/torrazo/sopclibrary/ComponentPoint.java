// A stand-in for the tool's component library, which is not available here; it loads a small catalog.
package com.torrazo.sopclibrary;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.utilities.altNode.AltNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A module's connection point; its associated clock and addressable point are its parameters.
 */
public class ComponentPoint extends BeanElement implements IConnectionPoint
{
    private static final String ASSOCIATED_CLOCK             = "associatedClock";
    private static final String ASSOCIATED_ADDRESSABLE_POINT = "associatedAddressablePoint";

    private String          name;
    private String          type;
    private boolean         start;
    private ComponentModule module;
    private List<IPort>     ports = new ArrayList<IPort>();

    static ComponentPoint create(ComponentModule module, AltNode definition)
    {
        ComponentPoint result = new ComponentPoint();
        result.module = module;
        result.name = definition.getValue();
        result.type = definition.getValue("type");
        result.start = definition.getValueBoolean("start");
        for (AltNode port : definition.getChildren("PORT"))
        {
            result.ports.add(new Port(port.getValue(), port.getValue("role")));
        }
        result.defineParameter(ASSOCIATED_CLOCK, IConnectionPoint.class, true);
        result.defineParameter(ASSOCIATED_ADDRESSABLE_POINT, IConnectionPoint.class, true);
        return result;
    }

    void associate(AltNode definition)
    {
        setValue(ASSOCIATED_CLOCK, module.findPoint(definition.getValue("clock")));
        setValue(ASSOCIATED_ADDRESSABLE_POINT, module.findPoint(definition.getValue("addressable")));
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public boolean isStart()
    {
        return start;
    }

    public IModule getModule()
    {
        return module;
    }

    public IConnectionPoint getAssociatedClockReset()
    {
        return getValue(ASSOCIATED_CLOCK, IConnectionPoint.class);
    }

    public List<IPort> getPorts()
    {
        return ports;
    }

    private static class Port implements IPort
    {
        private String name;
        private String role;

        Port(String name, String role)
        {
            this.name = name;
            this.role = role;
        }

        public String getName()
        {
            return name;
        }

        public String getRole()
        {
            return role;
        }
    }
}
