/*
 * Builds an Ensemble from library lookups: modules and connections are found by kind in an
 * ILibrarian catalog, instantiated, added to the ensemble and given string parameters. Where the
 * library has no matching class, a MissingModule or MissingConnection placeholder records the
 * requested kind, name, version or endpoints instead, so the ensemble still receives an element
 * for each module request and for each connection request with a kind. Module lookups follow a
 * VersionCompatability policy held on the instance, and warnings go to the logger given to create.
 * Instances must come from create, which fills the library, ensemble, address map and logger that
 * the instance methods use.
 */
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.beanelement.MissingConnectionPoint;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.missing.MissingConnection;
import com.torrazo.sopcmodel.missing.MissingModule;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.SOPCModelError;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltString;

import java.util.HashMap;
import java.util.Map;

class Document 
{
    /**
     * Catalog consulted for every module and connection class; set once by create.
     */
    private ILibrarian            library;
    private Ensemble              ensemble;
    private IMessageLogger        logger;
    /**
     * Addresses given to the three-argument addModule, keyed by module; modules added without an
     * address get no entry.
     */
    private Map<IModule, Integer> addressMap;

    /**
     * Lookup policy for module versions: EXACT_VERSION asks only for the requested version,
     * HIGHEST_VERSION asks without a version, and PREFER_TO_KEEP_VERSION tries the requested
     * version first and falls back to the version-less lookup.
     */
    enum VersionCompatability 
    {
        EXACT_VERSION, PREFER_TO_KEEP_VERSION, HIGHEST_VERSION
    };

    /**
     * Read by instantiateModule and couldInstantiateModule through getVersionUpgrade; ReadDocument
     * sets it explicitly to this same value.
     */
    private VersionCompatability versionUpgrade = VersionCompatability.PREFER_TO_KEEP_VERSION;

    /**
     * The ensemble name is not used here; ReadDocument names the ensemble afterwards through
     * getEnsemble. A null logger is replaced by one that drops every message, so later calls that
     * pass the logger on always have a receiver.
     */
    public static Document create(String ensembleName, ILibrarian library, IMessageLogger logger)
    {
        Document result = new Document();
        result.library = library;
        result.ensemble = Ensemble.create();
        result.addressMap = new HashMap<IModule, Integer>();
        if (logger == null)
        {
            logger = new IMessageLogger()
            {
                public void receiveMessage(IMessage message)
                {
                }
            };
        }
        result.logger = logger;
        return result;
    }

    /**
     * Unlike instantiateModule, this path ignores the version policy and creates no MissingModule
     * placeholder; the module is named, added to the ensemble and, if an address is given,
     * recorded in addressMap.
     */
    public IModule addModule(String kind, String name, Integer address)
    {
        IModule module = instantiateModule(kind);
        if (module != null)
        {
            module.setName(name);
            ensemble.addElement(module);
            if (address != null)
            {
                addressMap.put(module, address);
            }
        }
        return module;
    }

    public IModule addModule(String kind, String name)
    {
        return addModule(kind, name, null);
    }

    /**
     * Looks up the card with no version, then creates a module from its element class; a missing
     * card is reported through toss with the kind quoted.
     */
    private IModule instantiateModule(String moduleKind)
    {
        ICatalogCard catalogCard = library.findCatalogCard(IElementClass.class, IModule.class, moduleKind, null, null);
        if (catalogCard == null)
        {
            toss(DocumentMessages.CantInstantiateModule, moduleKind);
        }
        @SuppressWarnings("unchecked")
        IElementClass<IModule> elementClass = (IElementClass<IModule>) catalogCard.getObject(IElementClass.class);
        IModule module = elementClass.newInstance();
        return module;
    }

    /**
     * The error text is the message's resource string followed by the culprit name quoted by
     * AltString.quote.
     */
    private static void toss(Enum problem, String culpritName)
    {
        SOPCModelError.toss(problem.toString() + " " + AltString.quote(culpritName));
    }

    /**
     * Private so that instances only come from create, which replaces these nulls.
     */
    private Document()
    {
        library = null;
        ensemble = null;
    }

    public Ensemble getEnsemble()
    {
        return ensemble;
    }

    public ILibrarian getLibrary()
    {
        return library;
    }

    public IMessageLogger getLogger()
    {
        return logger;
    }

    /**
     * The static overload returns either a library module or a MissingModule; a non-null result is
     * added to the ensemble and its enabled flag is set on the ensemble, not on the module itself.
     */
    public IModule instantiateModule(String kind, String name, IVersion version, boolean enabled)
    {
        IModule result = instantiateModule(library, kind, name, version, getVersionUpgrade(), logger);
        if (result != null)
        {
            ensemble.addElement(result);
            ensemble.setEnabled(result, enabled);
        }
        return result;
    }

    public IModule instantiateModule(String kind, String name, IVersion version)
    {
        return instantiateModule(kind, name, version, true);
    }

    /**
     * Runs the same class lookup as instantiateModule under the current policy but creates nothing
     * and adds nothing to the ensemble; loading messages from an ICatalogCard2 still reach the
     * logger.
     */
    public boolean couldInstantiateModule(String kind, String name, IVersion version)
    {
        IElementClass<IModule> elementClass = moduleClassPlease(library, kind, version, getVersionUpgrade(), logger);
        return elementClass != null;
    }

    /**
     * A null kind yields null and nothing is added. Endpoints are looked up in the ensemble for
     * the kind correction, so the modules owning them should already be added.
     */
    public IConnection instantiateConnection(String kind, String startString, String endString)
    {
        IConnection result = instantiateConnection(library, ensemble, kind, startString, endString, logger);
        if (result != null)
        {
            ensemble.addElement(result);
        }
        return result;
    }
    
    /**
     * Applies parameters against this document's ensemble; the static overload describes the
     * returned map.
     */
    public Map<String, String> setParameters(IElement element, Map<String, String> parameters)
    {
        return setParameters(element, parameters, ensemble);
    }
    
    /**
     * Returns null when no element class was found, which the caller turns into a MissingModule.
     */
    static private IModule moduleInstancePlease(ILibrarian library, String name, IVersion version, VersionCompatability versionUpgradeMode, IMessageLogger messageLogger)
    {
        IModule result = null;
        IElementClass<?> elementClass = moduleClassPlease(library, name, version, versionUpgradeMode, messageLogger);
        if (elementClass == null)
            return result;
        result = (IModule) elementClass.newInstance();
        return result;
    }

    /**
     * The casts are unchecked: the card's object is taken to be an element class of modules. When
     * the card is an ICatalogCard2 and a logger is given, loading messages are passed to that
     * logger.
     */
    static private IElementClass<IModule> moduleClassPlease(ILibrarian library, String kind, IVersion version, VersionCompatability versionUpgradeMode, IMessageLogger messageLogger)
    {
        IElementClass<IModule> result = null;
        ICatalogCard card = null;
        // Pick the catalog card according to the version-upgrade policy.
        switch (versionUpgradeMode)
        {
        case EXACT_VERSION:
            card = library.findCatalogCard(IElementClass.class, IModule.class, kind, version, null);
            break;
        case HIGHEST_VERSION:
            card = library.findCatalogCard(IElementClass.class, IModule.class, kind, null, null);
            break;
        case PREFER_TO_KEEP_VERSION:
            card = library.findCatalogCard(IElementClass.class, IModule.class, kind, version, null);
            // For example, if the requested version is not in the library, the first lookup gives
            // null and the version-less lookup is used instead.
            if (card == null)
            {
                card = library.findCatalogCard(IElementClass.class, IModule.class, kind, null, null);
            }
            break;
        default:
            break;
        }
        if (card != null)
        {
            if ((card instanceof ICatalogCard2) && (messageLogger != null))
            {
                ICatalogCard2 card2 = (ICatalogCard2) card;
                result = (IElementClass<IModule>) card2.getObject(IElementClass.class, messageLogger);
            }
            else
            {
                result = (IElementClass<IModule>) card.getObject(IElementClass.class);
            }
        }
        return result;
    }

    /**
     * Connections are always looked up without a version; null from either the card or its element
     * class means no connection class, and the caller substitutes a MissingConnection.
     */
    static private IConnection connectionInstancePlease(ILibrarian library, String name)
    {
        ICatalogCard card = library.findCatalogCard(IElementClass.class, IConnection.class, name, null, null);
        if (card == null)
            return null;
        IElementClass<?> elementClass = card.getObject(IElementClass.class);
        if (elementClass == null)
            return null;
        IConnection connection = (IConnection) elementClass.newInstance();
        return connection;
    }

    public void setVersionUpgrade(VersionCompatability versionUpgrade)
    {
        this.versionUpgrade = versionUpgrade;
    }

    /**
     * The kind is corrected before the library lookup, so the corrected kind is both the one
     * instantiated and the one recorded on a placeholder. Endpoints are set as
     * MissingConnectionPoint objects built from the raw strings, whether the connection is real or
     * a placeholder.
     */
    static private IConnection instantiateConnection(ILibrarian library, Ensemble ensemble, String kind, String startString, String endString, IMessageLogger logger)
    {
        if (kind == null)
            return null;
        IConnection result = null;
        MissingConnectionPoint start = MissingConnectionPoint.create(startString);
        MissingConnectionPoint end = MissingConnectionPoint.create(endString);
        String fixupKind = fixUpKindBasedOnAKnownBug(ensemble, kind, startString, endString);
        if (!fixupKind.equals(kind))
        {
            if (logger != null)
            {
                // The warning names both endpoints, the kind as written and the kind used.
                MessageUtils.warningF(logger, ensemble, EMessageID.ValidationRelated, DocumentMessages.WAYWARD_CONNECTION_TYPE, 
                        startString, endString, kind, fixupKind);
            }
            kind = fixupKind;
        }
        result = connectionInstancePlease(library, kind);
        if (result == null)
        {
            // The placeholder keeps start, end and kind as text so they are not lost when the
            // library lacks the class.
            result = MissingConnection.create();
            MissingConnection missingConnection = (MissingConnection) result;
            missingConnection.setConnectionStart(startString);
            missingConnection.setConnectionEnd(endString);
            missingConnection.setConnectionKind(kind);
        }

        result.setStart(start);
        result.setEnd(end);

        return result;
    }

    /**
     * Rewrites only "avalon": when both endpoints have the same type and that type is
     * avalon_tristate or nios_custom_instruction, that type becomes the kind. For example, two
     * avalon_tristate points turn avalon into avalon_tristate, while an avalon_tristate start with
     * a different end type keeps avalon. Unresolved points have type "", so two of them match each
     * other but still keep avalon.
     */
    static private String fixUpKindBasedOnAKnownBug(Ensemble ensemble, String connectionKind, String startPoint, String endPoint)
    {
        if (!"avalon".equals(connectionKind))
            return connectionKind;
        String startKind = findPointType(ensemble, startPoint);
        String endKind = findPointType(ensemble, endPoint);
        if (!(startKind.equals(endKind)))
        {
            return connectionKind;
        }
        if ("avalon_tristate".equals(startKind))
            return "avalon_tristate";
        if ("nios_custom_instruction".equals(startKind))
            return "nios_custom_instruction";
        return connectionKind;
    }

    /**
     * Returns "" instead of null when the point is not in the ensemble or has no type, so callers
     * can compare with equals.
     */
    static private String findPointType(Ensemble ensemble, String pointName)
    {
        String result = null;
        IConnectionPoint point = EnsembleUtils.findConnectionPoint(ensemble, pointName);
        if (point != null)
        {
            result = point.getType();
        }
        if (result == null)
        {
            result = "";
        }
        return result;
    }
    
    /**
     * Returns the parameters that could not be set, with their values; a null map gives an empty
     * result. The fixups edit the caller's map in place before anything is applied. Placeholders
     * take the whole map as is and report nothing unassignable. For real elements each entry is
     * set separately, and an exception only moves that entry into the result, so one bad value
     * does not stop the rest.
     */
    static private Map<String, String> setParameters(IElement element, Map<String, String> parameters, Ensemble ensemble)
    {
        Map<String, String> unassignableValues = new HashMap<String, String>();
        if (parameters == null)
            return unassignableValues;
        intrusiveParameterFixups(element, parameters);
        
        if (element instanceof MissingModule)
        {
            MissingModule missingModule = (MissingModule) element;
            missingModule.setModuleParameters(parameters);
            return unassignableValues;
        }
        else if (element instanceof MissingConnection)
        {
            MissingConnection missingConnection = (MissingConnection) element;
            missingConnection.setConnectionParameters(parameters);
            return unassignableValues;
        }

        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            String parameterName = entry.getKey();
            String parameterValueString = entry.getValue();
            try
            {
                element.setValueString(parameterName, parameterValueString);
            }
            catch (Exception e)
            {
                unassignableValues.put(parameterName, parameterValueString);
            }
        }
        
        return unassignableValues;
    }

    /**
     * Only connections whose element class is named avalon are touched; an element with no class
     * gets a null kind and is left alone.
     */
    static private void intrusiveParameterFixups(IElement element, Map<String, String> parameters)
    {
        boolean isConnection = (element instanceof IConnection);
        IElementClass elementClass = element.getElementClass();
        String kind = (elementClass==null) ? null : elementClass.getName();
        
        if (isConnection && ("avalon".equals(kind)))
        {
            // An arbitration priority of 0 on an avalon connection is raised to 1.
            final String arbitrationPriorityName = "arbitrationPriority";
            String arbitrationPriority = parameters.get(arbitrationPriorityName);
            if ("0".equals(arbitrationPriority))
            {
                parameters.put(arbitrationPriorityName, "1");
            }
        }
    }
    
    /**
     * A MessageLogger tees to the caller's logger, so loading messages both reach the caller and
     * are kept; if no module is created, the kept messages become the MissingModule's loading
     * errors. A created module is compared with the requested version, and a mismatch, such as a
     * fallback under PREFER_TO_KEEP_VERSION, is reported as a warning naming the class, the
     * version found and the version asked for.
     */
    protected static IModule instantiateModule(ILibrarian library, String kind, String name, IVersion version, VersionCompatability versionUpgradeMode, IMessageLogger messageLogger)
    {
        IModule      returnValue = null;
        MessageLogger moduleLogger = MessageLogger.create();
        moduleLogger.setTeeLogger(messageLogger);
        returnValue = moduleInstancePlease(library, kind, version, versionUpgradeMode, moduleLogger);
        if (returnValue == null)
        {
            // The placeholder stores the name both as its element name and as its module name,
            // along with the kind and the requested version.
            MissingModule  missingModule = MissingModule.create();
            missingModule.setName(name);
            missingModule.setModuleName(name);
            missingModule.setModuleKind(kind);
            missingModule.setModuleVersion(version);
            returnValue = missingModule;
            MessageUtils.warningF(messageLogger, returnValue, EMessageID.Other, DocumentMessages.MissingModule, kind);
            missingModule.setLoadingErrors(moduleLogger.getMessages());
        }
        else
        {   // We got an element class. Set the element name and check version.
            returnValue.setName(name);
            IElementClass moduleElementClass = returnValue.getElementClass();
            IVersion got = moduleElementClass.getVersion();
            if (Version.compare(version,got)!=0)
            {
                String ecName = moduleElementClass.getName();
                MessageUtils.warningF(messageLogger, returnValue, EMessageID.Other, DocumentMessages.DIFFERENT_VERSION, ecName, got, version);
            }
        }
        return returnValue;
    }

    public VersionCompatability getVersionUpgrade()
    {
        return versionUpgrade;
    }
}
