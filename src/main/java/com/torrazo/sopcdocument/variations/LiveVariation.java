/*
 * An editable element class whose instances are variations of one prototype module. It holds that
 * module, a list of exposed parameter names, a catalog card and an icon path. Each setter records
 * a Change, and sendAllChangesMaybe passes pending changes to weakly held listeners unless
 * holdChangeEvents has raised the hold count above zero. It also listens to its module and
 * re-emits that module's events as its own. getXml and setXml convert to and from a "variation"
 * node, and newInstance gives LiveVariationInstance objects that listen back to this class.
 */
package com.torrazo.sopcdocument.variations;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcdocument.ReadDocument;
import com.torrazo.sopcdocument.WriteDocument;
import com.torrazo.sopclibrary.conan.Catalog;
import com.torrazo.sopclibrary.conan.IpxUtils;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.util.CatalogCard;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.altNode.AltNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LiveVariation implements IElementClass<IModule>, IElementClassExtEditingSuite, IVariationEditee, PropertyChangeListener, IElementClassDocumentationInfo
{
  private IModule module;
  private List<WeakReference<PropertyChangeListener>> changeListeners;
  private List<Change> changes;
  private int changeHolds;
  private List<String> exposedParameters;
  private ICatalogCard2 catalogCard;
  private String iconPath;

  /**
   * The listener and change lists must exist before setCatalogCardContents runs, because it calls
   * change(). The event it fires reaches no one, since no listener is registered yet.
   */
  private void init()
  {
    module = null;
    changeListeners = new ArrayList<WeakReference<PropertyChangeListener>>();
    changes = new ArrayList<Change>();
    changeHolds = 0;
    exposedParameters = new ArrayList<String>();
    setCatalogCardContents(CatalogCard.create());
  }

  private LiveVariation()
  {
    init();
  }

  public static IElementClass<IModule> create()
  {
    return new LiveVariation();
  }

  /**
   * Filters the module's element class statics down to exposed names, so statics a, b, c with
   * exposed [b] give [b]. The result is empty when there is no module or the statics are null.
   */
  public Collection<IParameterStatics> getParameterStatics()
  {
    Collection<IParameterStatics> ecStatics = module == null ? Collections.<IParameterStatics>emptyList()
    : module.getElementClass().getParameterStatics();
    if(ecStatics == null)
      ecStatics = Collections.emptyList();
    List<IParameterStatics> result = new ArrayList<IParameterStatics>();
    for(IParameterStatics ps : ecStatics)
    {
      String aName = ps.getName();
      if(exposedParameters.contains(aName))
        result.add(ps);
    }
    return result;
  }

  /**
   * Requires a module to be set, since it asks the module's element class.
   */
  public boolean instanceHasExtension(Class<?> clazz)
  {
    return module.getElementClass().instanceHasExtension(clazz);
  }

  public IModule newInstance()
  {
    return new LiveVariationInstance(this);
  }

  /**
   * Only these two extension types are answered, both by this object; hasExtension depends on
   * this.
   */
  @SuppressWarnings("unchecked")
  public <T> T getExtension(Class<T> klazz)
  {
    if(klazz == IElementClassExtEditingSuite.class)
      return (T) this;
    if(klazz == IElementClassDocumentationInfo.class)
      return (T) this;
    return null;
  }

  public boolean hasExtension(Class klazz)
  {
    return getExtension(klazz) != null;
  }

  /**
   * The catalog accessors below all read the card stored by setCatalogCardContents.
   */
  public Collection<String> getCategories()
  {
    return catalogCard.getCategories();
  }

  public String getDescription()
  {
    return catalogCard.getDescription();
  }

  public String getDisplayName()
  {
    return catalogCard.getDisplayName();
  }

  public String getName()
  {
    return catalogCard.getName();
  }

  public <T> T getObject(Class<T> klazz)
  {
    return catalogCard.getObject(klazz);
  }

  public Collection<File> getSourceFiles()
  {
    return catalogCard.getSourceFiles();
  }

  public Class<?> getSubtype()
  {
    return catalogCard.getSubtype();
  }

  public String getTag(ECatalogCardTag tag)
  {
    return catalogCard.getTag(tag);
  }

  public Class<?> getType()
  {
    return catalogCard.getType();
  }

  public IVersion getVersion()
  {
    return catalogCard.getVersion();
  }

  public List<IDocumentUrl> getDocumentUrls()
  {
    return catalogCard.getDocumentUrls();
  }

  /**
   * Duplicates are detected by identity among live references. Listeners are held weakly, so one
   * with no other strong reference can be collected and silently stop receiving events.
   */
  public void addChangeListener(PropertyChangeListener changeListener)
  {
    for(WeakReference<PropertyChangeListener> clRef : changeListeners)
      if(clRef.get() == changeListener)
        return;
    changeListeners.add(new WeakReference<PropertyChangeListener>(changeListener));
  }

  /**
   * Iterating a copy lets entries be removed from the real list inside the loop.
   */
  public void removeChangeListener(PropertyChangeListener changeListener)
  {
    List<WeakReference<PropertyChangeListener>> copy = new ArrayList<WeakReference<PropertyChangeListener>>(changeListeners);
    for(WeakReference<PropertyChangeListener> clRef : copy)
    {
      PropertyChangeListener cl = clRef.get();
      // drop the given listener and any that have been collected
      if(cl == null || cl == changeListener)
        changeListeners.remove(clRef);
    }
  }

  /**
   * Holds nest as a counter. For example, two true calls and then one false leave the count at 1,
   * so events stay queued; a second false brings it to 0 and flushes them. Surplus false calls
   * push the count below zero, which still counts as released.
   */
  public void holdChangeEvents(boolean hold)
  {
    changeHolds += (hold ? +1 : -1);
    sendAllChangesMaybe();
  }

  private void change(String name, Object oldValue, Object newValue)
  {
    Change change = new Change(name, oldValue, newValue);
    changes.add(change);
    sendAllChangesMaybe();
  }

  /**
   * The queue is copied and cleared before delivery, so a listener that causes further changes
   * queues them afresh and they are sent by the nested call. Changes go out in recorded order,
   * each to every live listener, and the listener list is copied so handlers may add or remove
   * listeners.
   */
  private void sendAllChangesMaybe()
  {
    if(changeHolds > 0)
      return;
    ArrayList<Change> changesToFire = new ArrayList<Change>(changes);
    changes.clear();
    for(Change change : changesToFire)
    {
      for(WeakReference<PropertyChangeListener> clRef : new ArrayList<WeakReference<PropertyChangeListener>>(changeListeners))
      {
        PropertyChangeListener cl = clRef.get();
        if(cl != null)
        {
          PropertyChangeEvent event = new PropertyChangeEvent(this, change.name, change.oldValue, change.newValue);
          cl.propertyChange(event);
        }
      }
    }
  }

  /**
   * Builds a card from the stored one with this variation as its item and no object getter. The
   * stored card keeps a null item.
   */
  public ICatalogCard2 getCatalogCard()
  {
    CatalogCard result = CatalogCard.create(catalogCard);
    result.setObjectGetter(null);
    result.setItem(this);
    return result;
  }

  /**
   * Only IVariationEditee is served, and it is served by this object.
   */
  public <T extends IElementClassEditee> T getEditee(Class<T> klazz)
  {
    if(klazz == IVariationEditee.class)
      return (T)this;
    return null;
  }

  public List<Class<? extends IElementClassEditee>> getEditeeTypes()
  {
    List<Class<? extends IElementClassEditee>> editees = new ArrayList<Class<? extends IElementClassEditee>>();
    editees.add(IVariationEditee.class);
    return editees;
  }

  /**
   * The card node drops its "file" and "factory" children before being added. The module node is
   * written without a name, and a parameter is marked exposed="true" only if it is in the exposed
   * list; other parameters get no exposed value.
   */
  public AltNode getXml(String relativeTo)
  {
    AltNode result = new AltNode("variation");
          AltNode cardNode =
              IpxUtils.catalogCardToIpxNode
              (null, catalogCard, relativeTo, null, null);
    cardNode.removeChild("file");
    cardNode.removeChild("factory");
    result.addChild(cardNode);

    AltNode moduleNode = WriteDocument.getNamelessModuleNode(module);
    result.addChild(moduleNode);
    for(AltNode parameterNode : moduleNode.getChildren("parameter"))
    {
      String parameterName = parameterNode.getValue("name");
      boolean exposed = exposedParameters.contains(parameterName);
      if(exposed)
        parameterNode.setValue("exposed", exposed);
    }
    return result;
  }

  /**
   * The incoming card is normalised: the object getter and item are cleared, a missing version
   * becomes "0.0", and type and subtype are forced to IElementClass and IModule. setXml passes
   * null here to reset the card.
   */
  public void setCatalogCardContents(ICatalogCard2 catalogCard)
  {
    CatalogCard newCatalogCard = CatalogCard.create(catalogCard);
    newCatalogCard.setObjectGetter(null);
    newCatalogCard.setItem(null);
    IVersion version = newCatalogCard.getVersion();
    if(version == null)
    {
      version = Version.create("0.0");
      newCatalogCard.setVersion(version);
    }
    newCatalogCard.setType(IElementClass.class);
    newCatalogCard.setSubtype(IModule.class);
    ICatalogCard2 oldCard = this.catalogCard;
    this.catalogCard = newCatalogCard;
    change(CATALOG_CARD_CONTENTS, oldCard, this.catalogCard);
  }

  /**
   * The icon path fires no change event.
   */
  public void setIconPath(String pathOrUrl)
  {
    iconPath = pathOrUrl;
  }

  public String getIconPath()
  {
    return iconPath;
  }

  /**
   * Resets the card, module and exposed list first, each firing its own event unless the caller
   * holds events. It then loads the card and, only when a "module" child exists, the module and
   * the parameters flagged exposed. The module is set before its exposed names.
   */
  public void setXml(AltNode xmlN, String relativeTo, ILibrarian library,
      IMessageLogger logger)
  {
    // wipe
    setCatalogCardContents(null);
    setModule(null);
    setExposedParameters(null);

    CatalogCard card = getQvarCard(xmlN, relativeTo, logger);
    setCatalogCardContents(card);

    AltNode moduleNode = xmlN == null ? null : xmlN.getChild("module");
    if(moduleNode != null)
    {
      IModule newModule = ReadDocument.instantiateModule(moduleNode, library, logger, null);
      setModule(newModule);
      List<String> newExposedParameters = new ArrayList<String>();
      AltNode[] children = moduleNode.getChildren("parameter");
      for(AltNode parameterChild : children)
      {
        boolean exposed = parameterChild.getValueBoolean("exposed");
        if(exposed)
        {
          String name = parameterChild.getValue("name");
          newExposedParameters.add(name);
        }
      }
      setExposedParameters(newExposedParameters);
    }
  }

  /**
   * Returns null when xmlN is null or has no "component" child; otherwise the card also records
   * the card file path that IpxUtils reports.
   */
  public static CatalogCard getQvarCard(AltNode xmlN, String sourceFile, IMessageLogger logger)
  {
    AltNode cardNode = xmlN == null ? null : xmlN.getChild("component");
    CatalogCard card = null;
    if(cardNode != null)
    {
      Catalog.CardInfo ci =
          IpxUtils.ipxNodeToCardInfo
          (null, logger, sourceFile, cardNode, null);
      card = CatalogCard.create(ci.getCard());
      card.setFilePath(ci.getCardFile());
    }
    return card;
  }

  /**
   * With no module there is nothing to validate.
   */
  public void validate(IMessageLogger logger)
  {
    if(module != null)
      module.validate(logger);
  }

  /**
   * Returns a new list, so callers cannot alter the exposed set through it.
   */
  public List<String> getExposedParameters()
  {
    return new ArrayList<String>(exposedParameters);
  }

  public IModule getModule()
  {
    return module;
  }

  /**
   * Null clears the list, and duplicates are kept. The old value is a snapshot, but the new value
   * passed to listeners is the internal list itself.
   */
  public void setExposedParameters(List<String> parameterNames)
  {
    List<String> oldExposedParameters = new ArrayList<String>(exposedParameters);
    exposedParameters.clear();
    if(parameterNames != null)
      exposedParameters.addAll(parameterNames);
    change(EXPOSED_PARAMETERS, oldExposedParameters, exposedParameters);
  }

  /**
   * Setting the same reference is a no-op with no event. Otherwise this listener moves from the
   * old module to the new one, so module events keep being forwarded.
   */
  public void setModule(IModule module)
  {
    if(this.module == module)
      return;
    if(this.module != null)
      this.module.removeChangeListener(this);
    IModule oldModule = this.module;
    this.module = module;
    if(this.module != null)
      this.module.addChangeListener(this);
    change(MODULE, oldModule, this.module);
  }

  /**
   * One pending property change, waiting for the hold count to reach zero.
   */
  protected static class Change
  {
    protected String name;
    protected Object oldValue;
    protected Object newValue;

    Change(String name, Object oldValue, Object newValue)
    {
      this.name = name;
      this.oldValue = oldValue;
      this.newValue = newValue;
    }
  }

  /**
   * Module events are re-fired under their own property name and obey the same holds as this
   * class's own changes.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    String propertyName = evt.getPropertyName();
    change(propertyName, evt.getOldValue(), evt.getNewValue());
  }
}
