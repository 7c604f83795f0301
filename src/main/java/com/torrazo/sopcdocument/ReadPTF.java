package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.clock.Clock;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.missing.MissingModule;
import com.torrazo.sopcmodel.ptf.IModuleImportPTF;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a PTF system description into an Ensemble: clock sources first, then PLLs, then every
 * other module, then connections, clock-domain names, validation and module order.
 */
public class ReadPTF {

	private static final String CLASSIC_SUFFIX = "_classic";
	private static final String CLOCK_DOMAIN = "clock_domain";

	private static final int MODULE_COST = 100;
	private static final int CLOCKS_COST = 50;
	private static final int PLL_COST = 75;
	private static final int VALIDATION_COST = 1200;
	private static final int CONNECTIONS_COST = 120;

	/**
	 * Progress is measured in cost points, so the total must be fixed before any step advances;
	 * each advance adds its points to currentCost.
	 */
	private static class PtfProgress {
		int totalCost = 0;
		int currentCost = 0;
		IMessageLogger logger = null;

		public static PtfProgress create(IMessageLogger logger, int totalCost) {
			PtfProgress pp = new PtfProgress();
			pp.totalCost = totalCost;
			pp.currentCost = 0;
			pp.logger = logger;

			ReadDocument.progress(logger, 0, pp.totalCost);
			return pp;
		}

		/**
		 * The total is the sum of MODULE_COST per MODULE child plus the fixed costs; for example,
		 * 3 modules give 300 + 120 + 50 + 75 + 1200 = 1745.
		 */
		public static PtfProgress create(IMessageLogger logger, AltNode systemPtf) {
			int totalCost = 0;
			AltNode[] modules = systemPtf.getChildren("MODULE");
			totalCost += modules.length * MODULE_COST;
			totalCost += CONNECTIONS_COST;
			totalCost += CLOCKS_COST;
			totalCost += PLL_COST;
			totalCost += VALIDATION_COST;

			return create(logger, totalCost);
		}

		public void advance(int points) {
			currentCost += points;
			ReadDocument.progress(logger, currentCost);
		}

		public void say(String what) {
			Message msg = Message.create(EMessageID.Other);
			msg.setLevel(EMessageLevel.Progress);
			msg.setProblemDescription(what);
			logger.receiveMessage(msg);
		}
	}


	public static Ensemble read(String documentString, ILibrarian library, IMessageLogger logger) {
		Document d = Document.create("unnamed", library, logger);
		Ensemble ensemble = d.getEnsemble();
		d.setVersionUpgrade(Document.VersionCompatability.HIGHEST_VERSION);

		AltNode systemPTF = AltNodePTF.ptfFromString(documentString);

		//
		// shift to system node if needed
		//
		AltNode systemNode = null;
		// A document with a "ptf" root holds the system under "/SYSTEM"; any other root is taken
		// to be the system node itself.
		if (systemPTF.getKey().equals("ptf")) {
			systemNode = systemPTF.getChild("/SYSTEM");
		} else {
			systemNode = systemPTF;
		}
		// The total is counted from the system node, so MODULE children under a "ptf" wrapper count.
		PtfProgress pp = PtfProgress.create(logger, systemNode);
		pp.advance(0);

		boolean doBuildSim = systemNode.getValueBoolean("WIZARD_SCRIPT_ARGUMENTS.do_build_sim");
		ensemble.setGenerateLegacySim(doBuildSim);

		//
		// Read basic configuration
		//
		ensemble.setName(systemNode.getValue());
		String deviceFamilyName = systemNode.getValue("WIZARD_SCRIPT_ARGUMENTS/device_family_id", "");
		boolean hardcopyCompatible = systemNode.getValueBoolean("WIZARD_SCRIPT_ARGUMENTS/hardcopy_compatible", false);

		EDeviceFamily family = null;
		// An unknown or empty family name leaves family null, and the ensemble then has no device
		// family.
		try {
			family = EDeviceFamily.valueOf(deviceFamilyName);
		} catch (RuntimeException e) {
		}
		// A STRATIXII system flagged hardcopy-compatible is stored as HARDCOPYII, and any
		// HARDCOPYII ensemble is always marked hardcopy-compatible.
		if (EDeviceFamily.STRATIXII.equals(family) && hardcopyCompatible) {
			family = EDeviceFamily.HARDCOPYII;
		}
		ensemble.setDeviceFamily(family);
		String language = systemNode.getValue("WIZARD_SCRIPT_ARGUMENTS/hdl_language", "");
		ensemble.setHdlLanguage(language);
		if (EDeviceFamily.HARDCOPYII.equals(ensemble.getDeviceFamily())) {
			hardcopyCompatible = true;
		}
		ensemble.setHardcopyCompatible(hardcopyCompatible);
		Map<String, String> clockNamesByDomainName = new HashMap < String, String > ();
		Map<String, IConnectionPoint> clocksByDottedName = new HashMap < String, IConnectionPoint > ();

		//
		// Collect external clocks and make a clock source out of each (before the PLLs are instantiated.)
		//
		pp.say("Adding external clocks");
		// External clock sources must exist before PLLs and other modules are instantiated,
		// because those modules look up their drivers in these maps.
		instantiateExternalClockSources(d, systemNode, clockNamesByDomainName, clocksByDottedName);
		pp.advance(CLOCKS_COST);

		//
		// now create the PLLs.
		//
		pp.say("Adding PLLs");
		// PLLs come before the other modules so that their clock outputs are already in
		// clocksByDottedName and can drive later modules.
		instantiatePlls(d, systemNode, clockNamesByDomainName, clocksByDottedName, pp);
		pp.advance(PLL_COST);

		//
		// Now create the rest of the modules.
		//
		Map<String, IModule> modulesByName = new HashMap < String, IModule > ();
		// Each module's progress cost is advanced inside the loop, as it is added, not here.
		instantiateNonPllModules(d, systemNode, clockNamesByDomainName, clocksByDottedName, modulesByName, pp);

		//
		// Connect modules appropriately.
		//
		pp.say("Adding connections");
		// Connections need every module in place, because the IRQ lookup searches the ensemble's
		// modules by name.
		instantiateConnections(d, systemNode);
		pp.advance(CONNECTIONS_COST);

		//
		// record the PTF 'clock domain' names as bonus data on the clock sources
		//
		pp.say("Adding clock domains");
		addClockDomains(d, clockNamesByDomainName, clocksByDottedName);

		//
		// Validate now
		//
		pp.say("Validating " + ensemble.getName());
		// Validation runs three times with messages discarded; its result is not checked here.
		ensemble.validate(new IMessageLogger() {
			public void receiveMessage(IMessage message) {
			}
		});
		ensemble.validate(new IMessageLogger() {
			public void receiveMessage(IMessage message) {
			}
		});
		ensemble.validate(new IMessageLogger() {
			public void receiveMessage(IMessage message) {
			}
		});

		pp.advance(VALIDATION_COST);
		pp.say("Done");
		Utilities.sleep(100);

		// Save the PTF's module order as "_sortIndex" bonus data on the modules, so
		// that the module sort order that the PTF says is initially correct
		savePtfModuleOrder(ensemble, systemNode);

		// Clock outputs are matched by the concatenated name "module_port", so this must run after
		// all modules exist.
		insertClockOutputRenamings(ensemble, systemNode);
		return ensemble;
	}

	/**
	 * Domains whose clock name has no connection point in clocksByDottedName are skipped without
	 * notice.
	 */
	private static void addClockDomains(Document d, Map<String, String> clockNamesByDomainName, Map<String, IConnectionPoint> clocksByDottedName) {
		for (String domainName : clockNamesByDomainName.keySet()) {
			String clockName = clockNamesByDomainName.get(domainName);
			IConnectionPoint point = clocksByDottedName.get(clockName);
			if (point != null) {
				setBonusData(d.getEnsemble(), point, CLOCK_DOMAIN, domainName);
			}
		}
	}

	/**
	 * Add a clock source for each external clock found. Also make a mapping from the clock source name (the table key) to a clock in that source (probably the only one)
	 *
	 */
	static void instantiateExternalClockSources(Document d, AltNode systemNode, Map<String, String> clockNamesByDomainName, Map<String, IConnectionPoint> clocksByDottedName) {
		// For each external, non-source clock the map is keyed by the new module's name, which is
		// the PTF clock's own name.
		final String clockSourceType = "clock_source";
		AltNode clocksA = systemNode.getChild("WIZARD_SCRIPT_ARGUMENTS.CLOCKS");
		if (clocksA == null) {
			return;
		}
		loopThroughClocks: for (AltNode clockPTF : clocksA.getChildren("CLOCK")) {
			// getValue must return non-null for "source" and "Is_Clock_Source", or equals throws
			// here.
			if (clockPTF.getValue("source").equals("External") && //
				clockPTF.getValue("Is_Clock_Source").equals("0")) {
				//
				// Create clock source here
				//
				IModule clkProvider = d.instantiateModule(clockSourceType, clockPTF.getValue(), null);
				// Any failure while configuring one clock source is ignored, and the loop moves on
				// to the next clock.
				try {
					if (clkProvider != null) {
						int freqInHz = clockPTF.getValueInt("frequency");
						clkProvider.setValue("clockFrequency", freqInHz);
						clkProvider.setValue("clockFrequencyKnown", true);
						clkProvider.validate(new IMessageLogger() {
							public void receiveMessage(IMessage message) {
								System.out.println(Message.messageToString(message));
							}
						});
						for (IConnectionPoint point : clkProvider.getConnectionPoints()) {
							if (point.isStart() && point.getType().equals("clock")) {
								clockNamesByDomainName.put(clkProvider.getName(), clkProvider.getName() + "." + point.getName());
								clocksByDottedName.put(clkProvider.getName() + "." + point.getName(), point);
								// Only the first clock output of the source is recorded, then the
								// next PTF clock is handled.
								continue loopThroughClocks;
							}
						}
					}
				} catch (Throwable t) {
				}

			} else if (!clockPTF.getValue("source").equals("") && clockPTF.getValue("Is_Clock_Source").equals("0")) {
				// turn "module_port" into "module.port"
				String sourceName = clockPTF.getValue("source");
				// Only the last underscore becomes a dot, so "cpu_0_clk" becomes "cpu_0.clk"; a
				// source with no underscore makes lastIndexOf return -1, and deleteCharAt then
				// throws.
				StringBuffer buf = new StringBuffer(sourceName);
				final int lastUnderscorePosition = buf.lastIndexOf("_");
				buf.deleteCharAt(lastUnderscorePosition);
				buf.insert(lastUnderscorePosition, ".");
				sourceName = buf.toString();
				String clockDomainName = clockPTF.getValue();
				clockNamesByDomainName.put(clockDomainName, sourceName);
			}
		}
	}

	/** When converting a PTF file, we need to store the clock domain names that
	 *  the PTF has stored on the clock sources.		 
	 */
	private static void insertClockOutputRenamings(Ensemble ensemble, AltNode systemNode) {
		// Keys are "module_port", the form the PTF uses in a clock's "source" value.
		Map<String, IConnectionPoint> clockPointsByConcatenatedName = new HashMap < String, IConnectionPoint > ();
		List<IModule> modules = ensemble.getModules();
		for (IModule m : modules) {
			List<IConnectionPoint> points = m.getConnectionPoints();
			for (IConnectionPoint p : points) {
				final String pType = p.getType();
				if ("clock".equals(pType) && p.isStart()) {
					IPort clockPort = ElementUtils.getPortByRole(p, Clock.CLOCK);
					if (clockPort != null) {
						final String moduleName = m.getName();
						final String portName = clockPort.getName();
						final String catName = moduleName + '_' + portName;
						clockPointsByConcatenatedName.put(catName, p);
					}
				}
			}
		}
		// Unlike the external-clock step, this assumes the CLOCKS section is present.
		AltNode[] clockAs = systemNode.getSection("WIZARD_SCRIPT_ARGUMENTS.CLOCKS").getChildren("CLOCK");
		for (AltNode clockA : clockAs) {
			String source = clockA.getValue("source");
			if (source != null && source.length() > 0 && !source.equals("External")) {
				String displayName = clockA.getValue("display_name");
				IConnectionPoint sourcePoint = clockPointsByConcatenatedName.get(source);
				if (sourcePoint != null) {
					EnsembleUtils.setBonusDatum(ensemble, sourcePoint, "_clockDomain", displayName);
				}
			}
		}
	}

	private static void savePtfModuleOrder(Ensemble ensemble, AltNode systemNode) {
		Map<String, IModule> map = new HashMap < String, IModule > ();
		for (IModule module : ensemble.getModules(true)) {
			map.put(module.getName(), module);
		}
		int index = 0;
		for (AltNode modulePTF : systemNode.getChildren("MODULE")) {
			String name = modulePTF.getValue();
			IModule module = map.get(name);
			if (module != null) {
				setBonusData(ensemble, module, "_sortIndex", index);
			}
			++index;
		}
	}

	/**
	 * The event is fired with the previous value, which is null when the key was not set before.
	 */
	private static void setBonusData(Ensemble ensemble, IElement element, String key, Object value) {
		Map<String, Object> data = ensemble.getElementBonusData(element);
		Object oldValue = data.get(key);
		data.put(key, value);
		ensemble.fireElementChange(element, key, oldValue, value);
	}

	/**
	 * Make all (non-clock) connections by now iterating over all of the modules.
	 *
	 */
	private static void instantiateConnections(Document d, AltNode systemNode) {
		for (AltNode modulePTF : systemNode.getChildren("MODULE")) {
			for (AltNode slavePTF : modulePTF.getChildren("SLAVE")) {
				instantiate1Connection(d, modulePTF, slavePTF);
			} //end: for all slaves
		} //end: for all modules
	}

	/** PTF reading code.
	 */
	static void instantiate1Connection(Document d, AltNode modulePTF, AltNode slavePTF) {
		String modulePtfName = modulePTF.getValue();
		AltNode sbi = slavePTF.getChild("SYSTEM_BUILDER_INFO");
		// Slaves without SYSTEM_BUILDER_INFO, or that are disabled, get no connections at all,
		// neither bus nor IRQ.
		if (sbi == null) {
			// the connection is not a valid connection because it has no SBI information.
			return;
		}

		boolean enabled = sbi.getValueBoolean("Is_Enabled", true);
		if (!enabled) {
			// nothing can connect to (or be connected to by) a
			// disabled connection
			return;
		}

		String baseAddressString = sbi.getValue("Base_Address");
		long baseAddress = 0;
		// A missing or non-integer Base_Address leaves the address at 0.
		if (AltString.stringIsInt(baseAddressString)) {
			baseAddress = AltString.stringToLong(baseAddressString);
		}
		String slavePtfName = slavePTF.getValue();
		String slaveName = modulePtfName + "." + slavePtfName;

		HashMap<String, IConnection> connectionByMasterName = new HashMap<String, IConnection>();

		// if the slave's PORT_WIRING has exactly one port and it is an irq
		// port, no MASTERED_BY connections are made for it; its irq
		// connections are still made below.
		AltNode portWiring = slavePTF.getChild("PORT_WIRING");
		boolean onlyHasOnePortAndIsIRQ = false;
		if (portWiring != null) {
			//
			// trying to discern whether there is only one port and whether it is IRQ.
			//
			AltNode[] ports = portWiring.getChildren("PORT");
			int numberOfPorts = ports.length;
			if (numberOfPorts == 1) {
				// there are ports and we need to test the number
				AltNode possiblyIRQPort = ports[0];
				if (possiblyIRQPort.getValue("type").equals("irq") || //
						possiblyIRQPort.getValue("type").equals("irq_n")) {
					// SPECIAL CASE!!!!

					//
					// only 1 port, and it is an irq port.
					//
					onlyHasOnePortAndIsIRQ = true;
				}
			}
		}
		if (!onlyHasOnePortAndIsIRQ) {
			for (AltNode connectionPTF : sbi.getChildren("MASTERED_BY")) {
				// Bus_Type is read from the slave, so every master of the slave gets the same
				// connection type; "avalon" is used when it is unset.
				String connectionType = sbi.getValue("Bus_Type", "avalon");
				if ("nios_custom_instruction".equals(connectionType)) {
					AltNode wsa = modulePTF.getChild("WIZARD_SCRIPT_ARGUMENTS");
					instantiate1CustomInstructionConnection(d, sbi, wsa, baseAddress, slaveName, connectionByMasterName, connectionPTF);
				} else {
					instantiate1AvalonConnection(d, sbi, baseAddress, slaveName, connectionByMasterName, connectionPTF);
				}
			} //end: for all mastered by connections
		} //end: if !onlyHasOnePort

		//
		// do irq connections (finally)
		//
		for (AltNode irqPTF : sbi.getChildren("IRQ_MASTER")) {
			String masterPtfName = irqPTF.getValue();
			String masterName = masterPtfName.replace("/", ".");
			// The IRQ connection is made only when both ends resolve to an interrupt point and
			// IRQ_Number is an integer; otherwise it is silently skipped.
			String irqMasterName = getIRQDottedNameForAvalonName(masterName, d.getEnsemble());
			String irqSlaveName = getIRQDottedNameForAvalonName(slaveName, d.getEnsemble());
			String irqNumberString = irqPTF.getValue("IRQ_Number");
			if (irqMasterName != null && irqSlaveName != null) {
				if (AltString.stringIsInt(irqNumberString)) {
					IConnection connection = d.instantiateConnection("interrupt", irqMasterName, irqSlaveName);
					int irqNumber = AltString.stringToInt(irqNumberString);
					connection.setValue("irqNumber", irqNumber);
				}
			}
		}
	}

	/** PTF reading code.
	 */
	protected static void instantiate1AvalonConnection(Document d, AltNode sbi, long baseAddress, String slaveName, Map<String, IConnection> connectionByMasterName, AltNode connectionPTF) {
		String connectionType = sbi.getValue("Bus_Type", "avalon");
		String masterPtfName = connectionPTF.getValue();
		String masterName = masterPtfName.replace('/', '.');
		// The priority is read before the connection exists; failures while setting values are
		// swallowed, and the connection is still recorded.
		int arbitrationPriority = connectionPTF.getValueInt("priority");

		IConnection connection = d.instantiateConnection(connectionType, masterName, slaveName);
		try {
			connection.setValue("baseAddress", baseAddress);
			connection.setValue("arbitrationPriority", arbitrationPriority);
		} catch (Throwable t) {
		}
		connectionByMasterName.put(masterName, connection);
	}

	/** PTF reading code.
	 */
	protected static void instantiate1CustomInstructionConnection(Document d, AltNode sbi,  AltNode wsa, long baseAddress, String slaveName, Map<String, IConnection> connectionByMasterName, AltNode connectionPTF) {
		String connectionType = sbi.getValue("Bus_Type", "avalon");
		String masterPtfName = connectionPTF.getValue();
		String masterName = masterPtfName.replace('/', '.');

		IConnection connection = d.instantiateConnection(connectionType, masterName, slaveName);
		// set base address and CI name
		connection.setValue("baseAddress", baseAddress);
		String ciName = sbi.getValue("ci_macro_name");
		// A custom instruction name on the slave takes precedence over the one on the module's
		// WIZARD_SCRIPT_ARGUMENTS.
		if ((ciName == null) && (wsa != null) ) {
			ciName = wsa.getValue("ci_macro_name");
		}
		if (ciName != null) {
			connection.setValue("CIName", ciName);
		}
		connectionByMasterName.put(masterName, connection);
	}

// The following method implements the IRQ discovery heuristic for PTF files.
	private static String getIRQDottedNameForAvalonName(String name, Ensemble ensemble) {
		String[] parts = name.split("\\.");
		if (parts.length != 2) {
			// something is malformed here
			return null;
		}
		String moduleName = parts[0];
		String pointName = parts[1];

		// search for an interrupt point whose name contains the same name
		IConnectionPoint similarlyNamedInterruptPoint = null;
		for (IModule module : ensemble.getModules()) {
			if (module.getName().equals(moduleName)) {
				for (IConnectionPoint cpoint : module.getConnectionPoints()) {
					if (cpoint.getType().equals("interrupt")) {
						// A name match is kept only as a fallback; a later matching point replaces
						// an earlier one.
						if (cpoint.getName().contains(pointName)) {
							// contained by name...
							similarlyNamedInterruptPoint = cpoint;
						}
						// also search for associated avalon connection point to discern if it is linked to a point with
						//  the name we are interested in.
						IConnectionPoint register = cpoint.getValue("associatedAddressablePoint", IConnectionPoint.class);
						if (register != null) {
							// An interrupt point whose associated addressable point has exactly
							// the given name wins at once.
							if (register.getName().equals(pointName)) {
								// same names -> match!
								return module.getName() + "." + cpoint.getName();
							}
						}
					}
				}
			}
		}
		if (similarlyNamedInterruptPoint != null) {
			IModule module = similarlyNamedInterruptPoint.getModule();
			return module.getName() + "." + similarlyNamedInterruptPoint.getName();
		}
		return null;
	}

	private static void instantiateNonPllModules(Document d, AltNode systemNode, Map<String, String> clockNamesByDomainName, Map<String, IConnectionPoint> clocksByDottedName, Map<String, IModule> modulesByName, PtfProgress pp) {
		String pllClassName = "altera_avalon_pll";
		instantiateModulesFilteredByClassName(d, systemNode, clockNamesByDomainName, clocksByDottedName, pllClassName, false, pp);
	}

	private static void instantiatePlls(Document d, AltNode systemNode, Map<String, String> clockNamesByDomainName, Map<String, IConnectionPoint> clocksByDottedName, PtfProgress pp) {
		String pllClassName = "altera_avalon_pll";
		instantiateModulesFilteredByClassName(d, systemNode, clockNamesByDomainName, clocksByDottedName, pllClassName, true, pp);
	}

	/**
	 * Creates the MODULE entries whose class does or does not fully match classRegexp, as "match"
	 * selects; adapters are always skipped.
	 */
	private static void instantiateModulesFilteredByClassName(Document d, AltNode systemNode, Map<String, String> clockNamesByDomainName, Map<String, IConnectionPoint> clocksByDottedName, String classRegexp, boolean match, PtfProgress pp) {
		for (AltNode modulePTF : systemNode.getChildren("MODULE")) {
			String name = modulePTF.getValue();
			String kind = modulePTF.getValue("class");
			String versionString = modulePTF.getValue("class_version");
			IVersion version = Version.create(versionString);

			boolean isAdapter = modulePTF.getValueBoolean("SYSTEM_BUILDER_INFO/Is_Adapter", false);
			if (!isAdapter) {
				String moduleClkDomainName = modulePTF.getValue("SYSTEM_BUILDER_INFO/Clock_Source");
				if (kind.matches(classRegexp) == match) {
					pp.say("Adding " + name);
					// instantiate the named module
					boolean couldInstantiate = false;
					boolean wouldInstantiateClassic = false;
					// When the plain class is unavailable but a "_classic" variant is, the classic
					// one is used; otherwise the plain class is requested anyway.
					couldInstantiate = d.couldInstantiateModule(kind, name, version);
					if (!couldInstantiate) {
						wouldInstantiateClassic = d.couldInstantiateModule(kind + CLASSIC_SUFFIX, name, version);
					}
					IModule module = null;
					if (!couldInstantiate && wouldInstantiateClassic) {
						module = d.instantiateModule(kind + CLASSIC_SUFFIX, name, version);
					} else {
						module = d.instantiateModule(kind, name, version);
					}
					// A MissingModule keeps the module's whole PTF text as a parameter, so its
					// settings are not lost.
					if (module instanceof MissingModule) {
						MissingModule mm = (MissingModule) module;
						Map<String, String> missingParameters = new HashMap<String, String>();
						String ptfString = AltNodePTF.toPTFString(modulePTF);
						missingParameters.put("instancePTF", ptfString);

						mm.setModuleParameters(missingParameters);
					}


					// enable/disable the module
					boolean isModuleEnabled = modulePTF.getValueBoolean("SYSTEM_BUILDER_INFO/Is_Enabled", true);
					d.getEnsemble().setEnabled(module, isModuleEnabled);

					// check if the module has an import-ptf extension
					if (module.hasExtension(IModuleImportPTF.class)) {
						IModuleImportPTF importer = module.getExtension(IModuleImportPTF.class);
						importer.importPTF(modulePTF, d.getLogger());
					}

					HashMap<String, IConnectionPoint> pointsByName = new HashMap<String, IConnectionPoint>();
					for (IConnectionPoint point : module.getConnectionPoints()) {
						pointsByName.put(point.getName(), point);
					}

					//
					// Hook this module up to clocks
					// (don't do clocks if the module is disabled)
					//
					if (isModuleEnabled) {
						// Clock inputs are wired from the domain maps, and clock outputs are
						// recorded so that later modules can use them as drivers.
						for (IConnectionPoint point : pointsByName.values()) {
							if (point.getType().equals("clock") && !point.isStart()) {
								// find corresponding clock provider

								//
								// the connection point's clock domain name should default to the one
								// on the module
								String pointClockDomainName = moduleClkDomainName;
								//
								// an enabled interface whose associated clock is this point
								// overrides the clock domain with its own
								//
								for (AltNode interphace : modulePTF.getChildren("MASTER,SLAVE")) {
									if (interphace.getValueBoolean("SYSTEM_BUILDER_INFO/Is_Enabled", true)) {

										String interphaceName = interphace.getValue();
										try {
											// An interface with no matching point or no associated
											// clock throws NullPointerException, which leaves the
											// module's domain in effect.
											IConnectionPoint interphaceAssociatedClock = pointsByName.get(interphaceName).getAssociatedClockReset();
											if (interphaceAssociatedClock.equals(point)) {
												pointClockDomainName = interphace.getValue("SYSTEM_BUILDER_INFO/Clock_Source", pointClockDomainName);
											}
										} catch (NullPointerException e) {
											// no associated clock interphace.
										}
									}
								}

								// An unknown domain gives a null driver name, which is passed on
								// to instantiateConnection as it stands.
								String driverClockName = clockNamesByDomainName.get(pointClockDomainName);
								String inputClockName = point.getModule().getName() + "." + point.getName();
								d.instantiateConnection(point.getType(), driverClockName, inputClockName);

							} else if (point.getType().equals("clock") && point.isStart()) {
								clocksByDottedName.put(module.getName() + "." + point.getName(), point);
							}
						} //end for each point
					} //end if isModuleEnabled
					pp.advance(MODULE_COST);
				}
			}
		} //end for each module
	}
}
