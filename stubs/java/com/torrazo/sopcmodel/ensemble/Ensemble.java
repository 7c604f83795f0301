// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.sopcmodel.beanelement.MissingConnectionPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A system: modules and connections, each enabled or not and with its bonus data. Its own
 * parameters are the system settings.
 */
public class Ensemble extends BeanElement
{
    private static final String DEVICE_FAMILY       = "deviceFamily";
    private static final String HDL_LANGUAGE        = "hdlLanguage";
    private static final String HARDCOPY_COMPATIBLE = "hardcopyCompatible";
    private static final String GENERATE_LEGACY_SIM = "generateLegacySim";

    private String                             name;
    private List<IElement>                     elements  = new ArrayList<IElement>();
    private Set<IElement>                      disabled  = new HashSet<IElement>();
    private Map<IElement, Map<String, Object>> bonusData = new HashMap<IElement, Map<String, Object>>();

    public static Ensemble create()
    {
        Ensemble result = new Ensemble();
        result.defineParameter(DEVICE_FAMILY, EDeviceFamily.class, false);
        result.defineParameter(HDL_LANGUAGE, String.class, false);
        result.defineParameter(HARDCOPY_COMPATIBLE, Boolean.class, false);
        result.defineParameter(GENERATE_LEGACY_SIM, Boolean.class, false);
        result.setHardcopyCompatible(false);
        result.setGenerateLegacySim(false);
        return result;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * A new element is enabled.
     */
    public void addElement(IElement element)
    {
        elements.add(element);
    }

    public void setEnabled(IElement element, boolean enabled)
    {
        if (enabled)
            disabled.remove(element);
        else
            disabled.add(element);
    }

    public boolean isEnabled(IElement element)
    {
        return !disabled.contains(element);
    }

    /**
     * The element's own map, changed in place; the ensemble itself has one too.
     */
    public Map<String, Object> getElementBonusData(IElement element)
    {
        return bonusData.computeIfAbsent(element, e -> new LinkedHashMap<String, Object>());
    }

    /**
     * In the order they were added.
     */
    public <T> List<T> getElements(Class<T> type, boolean includeDisabled)
    {
        List<T> result = new ArrayList<T>();
        for (IElement element : elements)
        {
            if (type.isInstance(element) && (includeDisabled || isEnabled(element)))
                result.add(type.cast(element));
        }
        return result;
    }

    public List<IModule> getModules()
    {
        return getModules(false);
    }

    public List<IModule> getModules(boolean includeDisabled)
    {
        return getElements(IModule.class, includeDisabled);
    }

    /**
     * Nothing listens to this replacement's changes.
     */
    public void fireElementChange(IElement element, String key, Object oldValue, Object newValue)
    {
    }

    /**
     * Replaces each placeholder connection end whose point now exists by that point, then
     * validates each enabled element. The logger may be null.
     */
    @Override
    public boolean validate(IMessageLogger logger)
    {
        for (IConnection connection : getElements(IConnection.class, true))
        {
            connection.setStart(resolve(connection.getStart()));
            connection.setEnd(resolve(connection.getEnd()));
        }
        boolean valid = true;
        for (IElement element : getElements(IElement.class, false))
        {
            valid &= element.validate(logger);
        }
        return valid;
    }

    private IConnectionPoint resolve(IConnectionPoint point)
    {
        if (!(point instanceof MissingConnectionPoint))
            return point;
        IConnectionPoint found = EnsembleUtils.findConnectionPoint(this, point.getName());
        return (found == null) ? point : found;
    }

    public void setGenerateLegacySim(boolean generateLegacySim)
    {
        setValue(GENERATE_LEGACY_SIM, generateLegacySim);
    }

    public void setDeviceFamily(EDeviceFamily deviceFamily)
    {
        setValue(DEVICE_FAMILY, deviceFamily);
    }

    public EDeviceFamily getDeviceFamily()
    {
        return getValue(DEVICE_FAMILY, EDeviceFamily.class);
    }

    public void setHdlLanguage(String hdlLanguage)
    {
        setValue(HDL_LANGUAGE, hdlLanguage);
    }

    public void setHardcopyCompatible(boolean hardcopyCompatible)
    {
        setValue(HARDCOPY_COMPATIBLE, hardcopyCompatible);
    }
}
