/*
 * Serializes an Ensemble into an XML document rooted at a "system" node named after the ensemble.
 * The root first gets the ensemble's own non-derived parameters, then one "module" child per
 * module and one "connection" child per connection. The tree is then rendered to a string, written
 * to the caller's Writer and flushed. Every helper is static and appends to the node it is handed,
 * so child order follows the order of the collections the ensemble returns. Any Throwable from
 * rendering or writing goes to AltConsole.die instead of being thrown to the caller.
 */
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.beanelement.SopcConversions;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.internal.conversions.Converter;
import com.torrazo.sopcmodel.missing.MissingModule;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltConsole;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.io.Writer;
import java.util.Collection;
import java.util.Map;

public class WriteDocument {

	public static String SCHEMA_PACKAGE;
	
	public static void write(Ensemble ensemble, Writer writer) {
		
		String ensembleName = ensemble.getName();
		
		AltNode st = new AltNode("system");

		st.setValue("name", ensembleName);
		
		// The ensemble's own parameters sit directly under the system node, ahead of every module,
		// and follow the same skip-derived rule as modules and connections.
		addParameters(ensemble, st);
		
		Collection<IModule> modules = ensemble.getElements(IModule.class, true);
		addModulesToSystemTag(st, modules, ensemble);
		
		Collection<IConnection> connections = ensemble.getElements(IConnection.class, true);
		addConnectionsToSystemTag(st, connections);
		
		// The writer is only flushed, never closed, so the caller keeps ownership of it.
		try {
			String sopcDocumentString = AltNodeXML.toXMLString(st);
			writer.write(sopcDocumentString);
			writer.flush();
		} catch (Throwable e) {
			AltConsole.die(e);
		}
	}

	private static void addModulesToSystemTag(AltNode st, Collection<IModule> modules, Ensemble e) {
		for (IModule m : modules) 
		{
			// The enabled flag is asked of the ensemble rather than the module, so it reflects the
			// module's state within this ensemble.
			boolean enabled = e.isEnabled(m);
			// A MissingModule has no element class to read, so its kind, version and parameters
			// come from its own stored strings and map instead.
			if (m instanceof MissingModule) 
			{
				addMissingModuleToSystemTag(st, (MissingModule)m, enabled);
				continue;
			}
			addModuleToSystemTag(st, m, enabled);
		}
	}

	/** Much simpler for a Missing Module */
	private static void addMissingModuleToSystemTag(AltNode st, MissingModule m, boolean enabled) {
		
		String moduleName = m.getModuleName();
		String kindName = m.getModuleKind();
		
		IVersion version = m.getModuleVersion();
		// A null version is written as an empty version attribute rather than omitted.
		String kindVersion = "";
		if (version != null) {
			kindVersion = version.toString();
		}
		
		AltNode mt = new AltNode("module");
		mt.setValue("name", moduleName);
		mt.setValue("kind", kindName);
		mt.setValue("version", kindVersion);
				
		mt.setValue("enabled", enabled);
		
		Map<String, String> moduleParameters = m.getModuleParameters();
		// A null map simply yields a module with no parameter children; entries are written as
		// stored, with no derived filtering.
		if (moduleParameters != null)
		{
			for (Map.Entry<String, String> aParam : moduleParameters.entrySet()) 
			{
				String paramName = aParam.getKey();
				String paramValue = aParam.getValue();
				addOneParameter(mt, paramName, paramValue);
			}				
		}
		
		st.addChild(mt);
	}

	private static void addModuleToSystemTag(AltNode st, IModule m, boolean enabled) { 
		
		String moduleName = m.getName();
		
		IElementClass<?> kind = m.getElementClass();
		String kindName = kind.getName();
		
		IVersion version = kind.getVersion();				
		String kindVersion = Version.toString(version);
		
		AltNode mt = new AltNode("module");
		mt.setValue("name", moduleName);
		mt.setValue("kind", kindName);
		mt.setValue("version", kindVersion);
		
		mt.setValue("enabled", enabled);
				
		addParameters(m, mt);
		
		st.addChild(mt);
	}

	private static void addParameters(IElement moduleOrConnection, AltNode parameterOwner) {
		Collection<IParameterDescriptor> paramDescs = moduleOrConnection.getParameterDescriptors();
		for (IParameterDescriptor<?> pd : paramDescs) 
		{
			// Derived parameters are left out; the rest are written in descriptor order, each
			// value read back as a string by name.
			if (pd.isDerived())
			{
				continue;
			}
			
			String paramName = pd.getName();
			String paramValue = moduleOrConnection.getValueString(paramName);
			
			addOneParameter(parameterOwner, paramName, paramValue);
		}
	}

	private static void addOneParameter(AltNode parameterOwner, String paramName, String paramValue) 
	{
		AltNode pt = new AltNode("parameter");
		pt.setValue("name", paramName);	
		// A 19-character single-line value becomes a value attribute, while a value of 20 or more
		// characters, or any value containing a newline, becomes a text child of the parameter
		// node instead.
		if (paramValue != null && 
				(paramValue.length() >= 20 || paramValue.contains("\n")))
		{
			// long or multi-line values go into a text child node
			AltNode xmlText = new AltNode(null, paramValue, 11);
			pt.addChild(xmlText);
		} else
		{
			pt.setValue("value", paramValue);
		}
		parameterOwner.addChild(pt);		
	}

	private static void addConnectionsToSystemTag(AltNode st,
			Collection<IConnection> connections) {
		for (IConnection c : connections) 
		{
			addOneConnection(st, c);			
		}
	}

	private static void addOneConnection(AltNode st, IConnection c) 
	{		
		// The version comes from the connection's element class, while the kind attribute comes
		// from getType.
		IElementClass<?> kind = c.getElementClass();
		IVersion version = kind.getVersion();				
		String kindVersion = Version.toString(version);
		
		AltNode ct = new AltNode("connection");
		String type = c.getType();
		ct.setValue("kind", type);
		
		ct.setValue("version", kindVersion);
		
		IConnectionPoint startPoint = c.getStart();
		IConnectionPoint endPoint = c.getEnd();
		
		// A basic converter gets the SOPC conversions registered on every call, and is then used
		// to turn each end point into its string form for the start and end attributes.
		Converter converter = Converter.getBasicConverter();
		SopcConversions.addSopcConversions(converter);
		
		String startPointString = (String) converter.convert(startPoint, IConnectionPoint.class, String.class);
		String endPointString = (String) converter.convert(endPoint, IConnectionPoint.class, String.class);
		
		ct.setValue("start", startPointString);
		ct.setValue("end", endPointString);
		
		addParameters(c, ct);
		
		st.addChild(ct);						
	}

}
