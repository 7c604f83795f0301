/*
 * Turns an XML document string into an Ensemble. After parsing, it creates a Document with
 * PREFER_TO_KEEP_VERSION, reads legacy enabled flags and the system's own parameters, then makes
 * four passes over the tags: add modules, parameterize modules, add connections and parameterize
 * connections, and finally validates. Progress messages carrying min, max and current values go to
 * the logger throughout, weighted by the cost constants.
 */
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeException;
import com.torrazo.utilities.altNode.AltNodePTF;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadDocument 
{
    /**
     * Relative progress weights per tag and for validation; only their ratio to the computed total
     * matters.
     */
    private final static int ADDING_MODULE_COST       = 20;
    private final static int PARAMETERIZING_MODULE_COST = 4;
    private final static int ADDING_CONNECTION_COST   = 6;
    private final static int PARAMETERIZING_CONNECTION_COST = 4;
    private final static int VALIDATION_COST = 200;  // Very slow
    
    /**
     * Returns null, after logging ProgramError, when the string does not parse as XML. Progress
     * first uses a provisional range of 0 to 100, then resets the range once the tag counts are
     * known.
     */
    public static Ensemble read(final String documentString, final ILibrarian library, final IMessageLogger logger)
    {
        int cur=0;
        int total=100;
        progress(logger,0,total);
        progress(logger,1);
        String ensembleName = "unnamed";
        AltNode documentNode = null;
        try
        {
            documentNode = AltNodeXML.xmlFromString(documentString);
        }
        catch (Throwable t)
        {
            MessageUtils.errorF(logger, null, EMessageID.ValidationRelated, DocumentMessages.ProgramError);  
            return null; 
        }
        
        Document document = Document.create(ensembleName, library, logger);
        document.setVersionUpgrade(Document.VersionCompatability.PREFER_TO_KEEP_VERSION);

        Map<String,String> parameterStrings;
        Map<String,Object> bonusData;
        MessageUtils.progressF(logger, DocumentMessages.PROGRESS_READING, ensembleName);
        AltNode systemNode = documentNode;
        // Read before any module exists so that each new module's enabled flag can be overridden
        // by name.
        Map<String,Boolean> enabledAccordingToBonusData = getLegacyEnabledInfo(systemNode);
        ensembleName = systemNode.getValue("name");
        document.getEnsemble().setName(ensembleName);
        
        MessageUtils.progressF(logger, DocumentMessages.PROGRESS_READING, ensembleName);
        parameterStrings = parameterTagsToMap(getParameters(systemNode));
        // Unassignable system parameters are kept in the ensemble's own bonus data under
        // _unusedParameters, as is done for each module below.
        Map<String, String> unusedEnsembleParameters = document.setParameters(document.getEnsemble(), parameterStrings);
        bonusData = document.getEnsemble().getElementBonusData(document.getEnsemble());
        bonusData.put("_unusedParameters", unusedEnsembleParameters);
        AltNode[] moduleTags = systemNode.getChildren("module");
        AltNode[] connectionTags = systemNode.getChildren("connection");
        // For example, 3 modules and 2 connections give 3*(20+4) + 2*(6+4) + 200 = 292.
        total = moduleTags.length * (ADDING_MODULE_COST+PARAMETERIZING_MODULE_COST)  +
                connectionTags.length * (ADDING_CONNECTION_COST+PARAMETERIZING_CONNECTION_COST) +
                VALIDATION_COST;
        cur += 1;
        progress(logger,0,total);
        progress(logger,cur);
        HashMap<AltNode, IModule> tagToModule = new HashMap<AltNode, IModule>();
        HashMap<AltNode, IConnection> tagToConnection = new HashMap<AltNode, IConnection>();
        // Add all the modules.
        for (AltNode moduleTag : moduleTags)
        {
            IModule module = instantiateModule(moduleTag, document, logger);
            Boolean enabledInLegacySetting = enabledAccordingToBonusData.get(module.getName());
            // The legacy flag, when present, replaces the enabled value taken from the module tag.
            if (enabledInLegacySetting!=null)
                document.getEnsemble().setEnabled(module, enabledInLegacySetting);
            // Keyed by tag so the second pass finds the same module without relying on names.
            tagToModule.put(moduleTag, module);
            cur += ADDING_MODULE_COST;
            progress(logger, cur);
        }
        // Parameterize the modules.
        for (AltNode moduleTag : moduleTags)
        {
            IModule module = tagToModule.get(moduleTag);
            String moduleName = module.getName();
            MessageUtils.progressF(logger, DocumentMessages.PROGRESS_PARAMETERIZING_MODULE, moduleName);
            parameterStrings = parameterTagsToMap(getParameters(moduleTag));
            Map<String, String> unusedModuleParameters = document.setParameters(module, parameterStrings);
            bonusData = document.getEnsemble().getElementBonusData(module);
            bonusData.put("_unusedParameters", unusedModuleParameters);
            cur += PARAMETERIZING_MODULE_COST;
            progress(logger, cur);
        }
        // Add the connections
        for (AltNode connectionTag : connectionTags)
        {
            // Connections are built only after every module is added and parameterized, because
            // the kind correction in Document looks up endpoint types in the ensemble.
            cur += ADDING_CONNECTION_COST;
            progress(logger, cur);
            
            MessageUtils.progressF(logger, DocumentMessages.PROGRESS_BUILDING_CONNECTIONS);
            IConnection connection = instantiateConnection(connectionTag, document);
            // A tag without a kind yields null here, and the next pass skips it.
            tagToConnection.put(connectionTag, connection);
        }
        // Parameterize the connections
        for (AltNode connectionTag : connectionTags)
        {
            cur += PARAMETERIZING_CONNECTION_COST;
            progress(logger, cur);
            MessageUtils.progressF(logger, DocumentMessages.PROGRESS_PARAMETERIZING_CONNECTIONS);
            IConnection connection = tagToConnection.get(connectionTag);
            if (connection != null)
                document.setParameters(connection, parameterTagsToMap(getParameters(connectionTag)));
        }

        MessageUtils.progressF(logger, DocumentMessages.PROGRESS_VALIDATING, ensembleName);
        MessageLogger throwAwayLogger = MessageLogger.create(); // Validation messages are discarded.
        // Validation runs after all connections are parameterized, and its messages never reach
        // the caller's logger.
        document.getEnsemble().validate(throwAwayLogger);
        cur += VALIDATION_COST;
        progress(logger, cur);
     
        // Sends total as the current value so the reported progress ends at its maximum.
        progress(logger, total);
        MessageUtils.progressF(logger, DocumentMessages.PROGRESS_DONE_READING, ensembleName);
        Utilities.sleep(150);
        return document.getEnsemble();
    }

    /**
     * Finds the parameter named bonusData, parses the value of its second child as PTF and keeps
     * the first node; if several such parameters exist, the last one wins. Each element child with
     * a datum{_enabled} section gives an entry keyed by the element's value, defaulting to true
     * when the section has no value.
     */
    private static Map<String, Boolean> getLegacyEnabledInfo(AltNode systemNode) throws AltNodeException
    {
        AltNode rawBonusData = new AltNode();
        Map<String,Boolean> enabledAccordingToBonusData = new HashMap<String, Boolean>();
        for (AltNode parameter : systemNode.getChildren("parameter"))
        {
            if (parameter.getValue("name","").equals("bonusData"))
            {
                final String rawBonusDataString = parameter.getChild(1).getValue();
                rawBonusData = AltNodePTF.ptfFromString(rawBonusDataString);
                rawBonusData = rawBonusData.getChild(0);
            }
        }
        if (rawBonusData != null)
        {
            for (AltNode element : rawBonusData.getChildren("element"))
            {
                AltNode enabledNode = element.getSectionNoCreate("datum{_enabled}");
                if (enabledNode != null)
                {
                    boolean legacyEnabled = enabledNode.getValueBoolean("value",true);
                    // Keyed by the element's (module's) name.
                    enabledAccordingToBonusData.put(element.getValue(), legacyEnabled);
                }
            }
        }
        return enabledAccordingToBonusData;
    }

    protected static AltNode[] getParameters(AltNode systemNode)
    {
        return systemNode.getChildren("parameter");
    }

    /**
     * Each call sends one Progress-level message whose object is the number and whose object name
     * tells the receiver whether it is min, max or current.
     */
    private static void progress(IMessageLogger logger, int x, String label)
    {
        Message message = Message.create(EMessageID.Other);
        message.setLevel(EMessageLevel.Progress);
        message.setObject(x);
        message.setObjectName(label);
        logger.receiveMessage(message);
    }

    static void progress(IMessageLogger logger, int x)
    {
        progress(logger, x, "current");
    }

    /**
     * Sets the range as two messages, min first and then max.
     */
    static void progress(IMessageLogger logger, int minx, int maxx)
    {
        progress(logger,minx,"min");
        progress(logger,maxx,"max");
    }
    
    private static IConnection instantiateConnection(AltNode connectionTag, Document document)
    {
        // Missing attributes pass through to Document; a null kind gives no connection.
        String kind = connectionTag.getValue("kind");
        String startString = connectionTag.getValue("start");
        String endString = connectionTag.getValue("end");
        
        return document.instantiateConnection(kind,startString,endString);
    }

    private static IModule instantiateModule(AltNode moduleTag, Document document, IMessageLogger logger)
    {
        // enabled defaults to true when the tag omits it; the version is parsed once, and its
        // short form is used only for the progress text.
        final String kind = moduleTag.getValue("kind");
        final String name = moduleTag.getValue("name");
        final String versionString = moduleTag.getValue("version");
        final IVersion version = Version.create(versionString);
        boolean enabled = moduleTag.getValueBoolean("enabled", true);
        String readableVersionString = version.getShortString();
        MessageUtils.progressF(logger, DocumentMessages.PROGRESS_ADDING_MODULE, name, kind, readableVersionString);
        return document.instantiateModule(kind, name, version, enabled);
    }

    /**
     * Returns the value of the first child of kind 11, or null for a null node or when there is no
     * such child.
     */
    private static String getXmlTextChild(AltNode node)
    {
        if (node==null)
            return null;
        List<AltNode> children = node.getChildren();
        for (AltNode child : children)
        {
            int kind = child.getKind();
            if (kind == 11) // XML text node
            {
                return child.getValue();
            }
        }
        return null;
    }

    /**
     * Looks for each value in turn: text inside a value child, then a value entry on the tag, then
     * valueString, then the tag's own text; the value stays null if all are absent. A repeated
     * parameter name keeps the last tag's value.
     */
    private static Map<String, String> parameterTagsToMap(AltNode[] parameterTags)
    {
        Map<String,String> result = new HashMap<String, String>();
        for (AltNode parameterTag : parameterTags)
        {
            final String parameterName = parameterTag.getValue("name");
            AltNode valueChild = parameterTag.getChild("value");
            String parameterValueString = getXmlTextChild(valueChild);
            if (parameterValueString==null)
            {
                parameterValueString = parameterTag.getValue("value",null);
            }
            if (parameterValueString==null)
            {
                parameterValueString = parameterTag.getValue("valueString",null);
            }
            if (parameterValueString==null)
            {
                parameterValueString = getXmlTextChild(parameterTag);
            }
            result.put(parameterName, parameterValueString);
        }
        return result;
    }
}
