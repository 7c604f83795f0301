/*
 * A module instance of a LiveVariation. It wraps its own copy of the variation's prototype, made
 * with ElementUtils.cloneModule, and shows only the parameters the variation marks as exposed. It
 * listens to the variation and to its copy. A "module" event swaps in a new copy while carrying
 * parameter values over, and every event clears the cached connection points and parameter
 * descriptors so they are rebuilt on demand. Value access is checked against the exposed
 * parameters, then handed to the copy, whose name is kept equal to this instance's name. Its own
 * listener methods do nothing.
 */
package com.torrazo.sopcdocument.variations;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.torrazo.utilities.AltString;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveVariationInstance implements IModule, PropertyChangeListener
{
  private LiveVariation liveVariation;
  private IModule module;
  private String name;
  private List<IMutableConnectionPoint> points;
  private List<ParameterDescriptor> parameters;

  /**
   * The module is wrapped first so the default name can use it: a module named "uart" gives
   * "uart_inst", and no module gives "inst". The variation holds this listener weakly, so events
   * keep arriving only while something else references this instance.
   */
  public LiveVariationInstance(LiveVariation liveVariation)
  {
    this.liveVariation = liveVariation;
    wrapInstanceOfModule();
    this.liveVariation.addChangeListener(this);
    points = null;
    parameters = null;
    String instanceName = "inst";
    if(module != null)
      instanceName = module.getName() + "_" + instanceName;
    setName(instanceName);
  }

  /**
   * A null element gives an empty list.
   */
  private static List<String> getElementParameterNames(IElement e)
  {
    List<String> result = new ArrayList<String>();
    if(e != null)
      for(IParameterDescriptor pd : e.getParameterDescriptors())
        result.add(pd.getName());
    return result;
  }

  /**
   * Returns early when the current module is the prototype reference, for example when both are
   * null. Otherwise it saves the old copy's string values, clones the prototype, forces the name,
   * and restores saved values whose names the new copy also has. For example, old baud=9600 with a
   * new prototype holding baud and parity gives baud 9600 and the prototype's parity.
   */
  private void wrapInstanceOfModule()
  {
    IModule prototype = liveVariation.getModule();
    if(module == prototype)
      return;
    Map<String, String> oldValues = new HashMap<String, String>();
    if(module != null)
    {
      module.removeChangeListener(this);
      for(String parameterName : getElementParameterNames(module))
        oldValues.put(parameterName, module.getValueString(parameterName));
    }
    prototype = ElementUtils.cloneModule(prototype);
    this.module = prototype;
    if(this.module != null)
    {
      this.module.addChangeListener(this);
      forceModuleName();
      for(String parameterName : getElementParameterNames(module))
      {
        String value = oldValues.get(parameterName);
        if(value != null)
          module.setValueString(parameterName, value);
      }
    }
    // parameters and connection points are dirty
    connectionPointsAndParametersDirty();
  }

  /**
   * The cache is filled only when a module exists, so with no module every call rebuilds and
   * returns an empty list. Each cached point is a copy re-parented to this instance, and callers
   * always get a fresh list.
   */
  public List<IConnectionPoint> getConnectionPoints()
  {
    List<IConnectionPoint> result = new ArrayList<IConnectionPoint>();
    if(points != null)
      result.addAll(points);
    else
    {
      List<IMutableConnectionPoint> newPoints = new ArrayList<IMutableConnectionPoint>();
      if(module != null)
      {
        List<IConnectionPoint> moduleConnectionPoints = module.getConnectionPoints();
        for(IConnectionPoint point : moduleConnectionPoints)
        {
          IMutableConnectionPoint copy = ElementUtils.cloneConnectionPoint(point);
          copy.setModule(this);
          result.add(copy);
          newPoints.add(copy);
        }
        points = newPoints;
      }
    }
    return result;
  }

  /**
   * Returns no HDL generator.
   */
  public IModuleGenerateHDL getGenerator()
  {
    return null;
  }

  /**
   * Also renames the wrapped copy through forceModuleName.
   */
  public void setName(String name)
  {
    this.name = name;
    forceModuleName();
  }

  // change listeners are ignored
  public void addChangeListener(
      PropertyChangeListener listener)
  {
  }

  /**
   * The element class is the variation itself, not the wrapped module's class.
   */
  public IElementClass<?> getElementClass()
  {
    return liveVariation;
  }

  public String getName()
  {
    return name;
  }

  /**
   * The cache keeps exposed descriptors in the copy's order. Every call refreshes "enabled" from
   * the copy and the default from the prototype, so a prototype baud of 115200 set to 9600 here
   * shows default 115200 while getValue gives 9600.
   */
  public List<IParameterDescriptor> getParameterDescriptors()
  {
    if(parameters == null)
    {
      parameters = new ArrayList<ParameterDescriptor>();
      if(module != null)
      {
        List<String> exposedParameters = liveVariation.getExposedParameters();
        Collection<IParameterDescriptor> parameterDescriptors = module.getParameterDescriptors();
        for(IParameterDescriptor pdModule : parameterDescriptors)
        {
          String pdName = pdModule.getName();
          if(exposedParameters.contains(pdName))
          {
            ParameterDescriptor pdExposed = ParameterDescriptor.create(pdModule);
            parameters.add(pdExposed);
          }
        }
      }
    }
    IModule prototype = liveVariation.getModule();
    for(ParameterDescriptor pdExposed : parameters)
    {
      String pdName = pdExposed.getName();
      if(module != null)
      {
        IParameterDescriptor pdModule = ElementUtils.getParameterDescriptor(module, pdName);
        boolean enabled = pdModule.isEnabled();
        pdExposed.setEnabled(enabled);
      }
      if(prototype != null)
      {
        Object value = prototype.getValue(pdName, Object.class);
        pdExposed.setDefaultValue(value);
      }
    }
    return new ArrayList<IParameterDescriptor>(parameters);
  }

  /**
   * Throws IllegalArgumentException, with the name as message, for a null name, a missing module
   * or a name that is not exposed. This is what limits get and set to exposed parameters, and it
   * may rebuild the descriptor cache.
   */
  private void gotParameter(String parameterName)
  {
    boolean got = false;
    if(parameterName != null && module != null)
    {
      List<IParameterDescriptor> params = getParameterDescriptors();
      for(IParameterDescriptor pd : params)
      {
        String pdName = pd.getName();
        if(parameterName.equals(pdName))
        {
          got = true;
          break;
        }
      }
    }
    if(!got)
      throw new IllegalArgumentException(parameterName);
  }

  public <T> T getValue(String parameterName, Class<T> clazz)
  {
    gotParameter(parameterName);
    return module.getValue(parameterName, clazz);
  }

  public String getValueString(String parameterName)
  {
    gotParameter(parameterName);
    return module.getValueString(parameterName);
  }

  public void removeChangeListener(
      PropertyChangeListener listener)
  {
  }

  public void setValue(
      String parameterName, Object parameterValue)
  {
    gotParameter(parameterName);
    module.setValue(parameterName, parameterValue);
  }

  public void setValueString(String parameterName,
      String parameterValue)
  {
    gotParameter(parameterName);
    module.setValueString(parameterName, parameterValue);
  }

  /**
   * Returns true when there is no module to check.
   */
  public boolean validate(IMessageLogger logger)
  {
    boolean result = true;
    if(module != null)
      result &= module.validate(logger);
    return result;
  }

  /**
   * Any other class, or no module, yields null, which makes hasExtension false.
   */
  @SuppressWarnings("unchecked")
  public <T> T getExtension(Class<T> klazz)
  {
    // only these extensions are passed through from the wrapped module
    List<Class<?>> getFromModule = new ArrayList<Class<?>>();
    getFromModule.add(IModuleGenerateFileSets.class);
    getFromModule.add(IModuleGenerateFileSets2.class);
    getFromModule.add(IGetFixedHdlName.class);

    T result = null;
    if(module != null && getFromModule.contains(klazz))
      result = (T) module.getExtension(klazz);

    return result;
  }

  public boolean hasExtension(Class klazz)
  {
    return getExtension(klazz) != null;
  }

  /**
   * Both caches are rebuilt on their next request.
   */
  private void connectionPointsAndParametersDirty()
  {
    points = null;
    parameters = null;
  }

  /**
   * Events come from the variation, including module events it forwards, and from the wrapped
   * copy. A rename of the copy is undone, a new prototype is re-wrapped, and any event clears the
   * caches.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    String propertyName = evt.getPropertyName();
    if("name".equals(propertyName))
      forceModuleName();
    if(IVariationEditee.MODULE.equals(propertyName))
      wrapInstanceOfModule();
    connectionPointsAndParametersDirty();
  }

  /**
   * Keeps the clone's name equal to this instance's name, once it has one. The comparison avoids a
   * setName call, and the event it would cause, when the names already match.
   */
  private void forceModuleName()
  {
    if(module != null && name != null)
    {
      String theirName = module.getName();
      if(!AltString.equals(theirName, name))
        module.setName(name);
    }
  }
}
