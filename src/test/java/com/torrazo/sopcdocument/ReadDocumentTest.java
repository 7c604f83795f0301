/*
 * Checks that ReadDocument.read turns system documents into Ensembles, using a fresh library from
 * Librarian.create() for each read. It covers parameter values and enabled flags, placeholders for
 * unknown kinds, bonusData overrides, changes to avalon connections, version and parameter
 * mismatches, and malformed text. The read helper wraps each test's content in a system element
 * named demo, and every message goes to one MessageLogger. warnings() reduces that log to warning
 * descriptions, so a test can check that some warning names a kind or a version.
 */
package com.torrazo.sopcdocument;

import static com.torrazo.sopcdocument.Systems.connections;
import static com.torrazo.sopcdocument.Systems.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopclibrary.Librarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.missing.MissingConnection;
import com.torrazo.sopcmodel.missing.MissingModule;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReadDocumentTest
{
    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * log and sees only its own messages.
     */
    private MessageLogger logger = MessageLogger.create();

    private Ensemble read(String systemContent)
    {
        return ReadDocument.read("<system name='demo'>" + systemContent + "</system>", Librarian.create(), logger);
    }

    /**
     * Keeps only warning-level messages, one description per line, so a contains() check fails if
     * the expected text was logged at another level.
     */
    private String warnings()
    {
        StringBuilder result = new StringBuilder();
        for (IMessage message : logger.getMessages())
        {
            if (message.getLevel() == EMessageLevel.Warning)
                result.append(message.getProblemDescription()).append('\n');
        }
        return result.toString();
    }

    @Test
    public void readsModulesParametersAndConnections()
    {
        // Parameters are given as element text, as a nested value element, and as value or
        // valueString attributes; each is expected to parse into its declared type, for example
        // 0x1000 into a Long of 4096.
        Ensemble ensemble = read(
            "<module name='clk' kind='clock_source' version='7.1'><parameter name='clockFrequency'>25000000</parameter></module>"
            + "<module name='cpu' kind='altera_nios2' version='7.1'>"
            + "<parameter name='cpuImplementation'><value>small</value></parameter>"
            + "<parameter name='icacheSize' value='8192'/></module>"
            + "<module name='uart' kind='altera_avalon_uart' version='7.1' enabled='false'>"
            + "<parameter name='baud' valueString='9600'/></module>"
            + "<connection kind='clock' version='7.1' start='clk.clk' end='cpu.clk'/>"
            + "<connection kind='avalon' version='7.1' start='cpu.data_master' end='uart.s1'>"
            + "<parameter name='baseAddress' value='0x1000'/></connection>");

        assertEquals("demo", ensemble.getName());
        IModule cpu = module(ensemble, "cpu");
        IModule uart = module(ensemble, "uart");
        assertEquals(Integer.valueOf(25000000), module(ensemble, "clk").getValue("clockFrequency", Integer.class));
        assertEquals("small", cpu.getValue("cpuImplementation", String.class));
        assertEquals(Integer.valueOf(8192), cpu.getValue("icacheSize", Integer.class));
        assertEquals(Integer.valueOf(9600), uart.getValue("baud", Integer.class));
        assertTrue(ensemble.isEnabled(cpu));
        assertFalse(ensemble.isEnabled(uart));
        // Connections are expected in document order, which the get(1) below relies on to reach
        // the avalon connection.
        assertEquals(List.of("clock clk.clk -> cpu.clk", "avalon cpu.data_master -> uart.s1"), connections(ensemble));
        IConnection avalon = ensemble.getElements(IConnection.class, true).get(1);
        assertEquals(Long.valueOf(0x1000), avalon.getValue("baseAddress", Long.class));
    }

    @Test
    public void unknownKindsBecomePlaceholdersThatKeepWhatWasRecorded()
    {
        // The casts below throw ClassCastException if the reader makes a real element for
        // mystery_dsp or mystery_link instead of a MissingModule or MissingConnection placeholder.
        Ensemble ensemble = read(
            "<module name='cpu' kind='altera_nios2' version='7.1'/>"
            + "<module name='dsp' kind='mystery_dsp' version='2.0'><parameter name='taps' value='16'/></module>"
            + "<connection kind='mystery_link' version='1.0' start='cpu.data_master' end='dsp.s1'>"
            + "<parameter name='width' value='32'/></connection>");

        MissingModule dsp = (MissingModule) module(ensemble, "dsp");
        assertEquals("mystery_dsp", dsp.getModuleKind());
        assertEquals("2.0", dsp.getModuleVersion().toString());
        // The placeholder keeps recorded values as strings, so value='16' comes back as "16", not
        // as a number.
        assertEquals(Map.of("taps", "16"), dsp.getModuleParameters());
        assertTrue(warnings().contains("mystery_dsp"));

        MissingConnection link = (MissingConnection) ensemble.getElements(IConnection.class, true).get(0);
        assertEquals("mystery_link", link.getType());
        assertEquals("32", link.getValueString("width"));
        // On this placeholder the end's getName() is the whole recorded text dsp.s1, not a point
        // name such as s1.
        assertEquals("dsp.s1", link.getEnd().getName());
    }

    @Test
    public void legacyBonusDataOverridesTheEnabledAttribute()
    {
        // The system-level bonusData _enabled datums are expected to win over the enabled
        // attributes. cpu has false in its attribute and 1 in bonusData, so it ends enabled; uart
        // is the reverse. clk is absent from bonusData and keeps its attribute value, false.
        Ensemble ensemble = read(
            "<parameter name='bonusData'><![CDATA[bonusData { element uart { datum _enabled { value = \"0\"; } }"
            + " element cpu { datum _enabled { value = \"1\"; } } }]]></parameter>"
            + "<module name='cpu' kind='altera_nios2' version='7.1' enabled='false'/>"
            + "<module name='uart' kind='altera_avalon_uart' version='7.1' enabled='true'/>"
            + "<module name='clk' kind='clock_source' version='7.1' enabled='false'/>");

        assertTrue(ensemble.isEnabled(module(ensemble, "cpu")));
        assertFalse(ensemble.isEnabled(module(ensemble, "uart")));
        assertFalse(ensemble.isEnabled(module(ensemble, "clk")));
    }

    @Test
    public void avalonConnectionsAreFixedUp()
    {
        // The bridge-to-flash connection is recorded as avalon but starts at a tristate_master
        // point; the test expects it to become avalon_tristate with a warning. The other
        // connection's arbitrationPriority of 0 is expected to read back as 1.
        Ensemble ensemble = read(
            "<module name='bridge' kind='altera_avalon_tri_state_bridge' version='7.1'/>"
            + "<module name='flash' kind='altera_avalon_cfi_flash' version='7.1'/>"
            + "<module name='cpu' kind='altera_nios2' version='7.1'/>"
            + "<module name='uart' kind='altera_avalon_uart' version='7.1'/>"
            + "<connection kind='avalon' version='7.1' start='bridge.tristate_master' end='flash.s1'/>"
            + "<connection kind='avalon' version='7.1' start='cpu.data_master' end='uart.s1'>"
            + "<parameter name='arbitrationPriority' value='0'/></connection>");

        assertEquals(List.of("avalon_tristate bridge.tristate_master -> flash.s1", "avalon cpu.data_master -> uart.s1"),
            connections(ensemble));
        assertTrue(warnings().contains("avalon_tristate"));
        IConnection avalon = ensemble.getElements(IConnection.class, true).get(1);
        assertEquals(Integer.valueOf(1), avalon.getValue("arbitrationPriority", Integer.class));
    }

    @Test
    public void versionsAndParametersTheLibraryLacks()
    {
        // uart is recorded at version 6.0 but is expected at version 7.1, with a warning naming
        // 6.0. Unmatched parameters, parity on the module and speed on the system, are expected
        // under the _unusedParameters bonus data key of their own element.
        Ensemble ensemble = read(
            "<parameter name='hdlLanguage' value='vhdl'/><parameter name='speed' value='fast'/>"
            + "<module name='uart' kind='altera_avalon_uart' version='6.0'>"
            + "<parameter name='baud' value='9600'/><parameter name='parity' value='odd'/></module>");

        IModule uart = module(ensemble, "uart");
        assertEquals("7.1", uart.getElementClass().getVersion().toString());
        assertTrue(warnings().contains("6.0"));
        assertEquals(Integer.valueOf(9600), uart.getValue("baud", Integer.class));
        assertEquals(Map.of("parity", "odd"), ensemble.getElementBonusData(uart).get("_unusedParameters"));
        assertEquals("vhdl", ensemble.getValueString("hdlLanguage"));
        assertEquals(Map.of("speed", "fast"), ensemble.getElementBonusData(ensemble).get("_unusedParameters"));
    }

    @Test
    public void malformedTextGivesAnErrorAndNoSystem()
    {
        // Neither element is closed, so the test expects read to return null and log an error
        // rather than throw.
        assertNull(ReadDocument.read("<system name='demo'><module>", Librarian.create(), logger));
        assertTrue(logger.getMessages().stream().anyMatch(message -> message.getLevel() == EMessageLevel.Error));
    }
}
