/*
 * Checks WriteDocument.write by writing an Ensemble to a StringWriter, reading the text back with
 * ReadDocument.read, and comparing the results through Systems.describe or single values. The
 * round trips cover modules, connections and enabled flags, placeholder modules, long and
 * multi-line values, derived parameters, and settings from a PTF import.
 */
package com.torrazo.sopcdocument;

import static com.torrazo.sopcdocument.Systems.describe;
import static com.torrazo.sopcdocument.Systems.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.sopclibrary.Librarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.missing.MissingModule;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.io.StringWriter;
import java.util.Map;

import org.junit.Test;

public class WriteDocumentTest
{
    private static String write(Ensemble ensemble)
    {
        StringWriter writer = new StringWriter();
        WriteDocument.write(ensemble, writer);
        return writer.toString();
    }

    private static Ensemble read(String document)
    {
        return ReadDocument.read(document, Librarian.create(), MessageLogger.create());
    }

    @Test
    public void writtenSystemReadsBackTheSame()
    {
        Ensemble ensemble = read("<system name='demo'>"
            + "<module name='clk' kind='clock_source' version='7.1'><parameter name='clockFrequency' value='25000000'/></module>"
            + "<module name='cpu' kind='altera_nios2' version='7.1'><parameter name='icacheSize' value='8192'/></module>"
            + "<module name='uart' kind='altera_avalon_uart' version='7.1' enabled='false'/>"
            + "<connection kind='clock' version='7.1' start='clk.clk' end='cpu.clk'/>"
            + "<connection kind='interrupt' version='7.1' start='cpu.d_irq' end='uart.irq'>"
            + "<parameter name='irqNumber' value='5'/></connection></system>");

        // describe is compared whole, so the round trip must keep element order, enabled flags and
        // every parameter value. That includes defaults such as uart's baud of 115200, which the
        // source document never set.
        Ensemble again = read(write(ensemble));

        assertEquals("demo", again.getName());
        assertEquals(describe(ensemble), describe(again));
        assertTrue(describe(again).contains("interrupt cpu.d_irq -> uart.irq enabled=true irqNumber=5"));
        assertTrue(describe(again).contains("uart enabled=false baud=115200"));
    }

    @Test
    public void placeholdersLongValuesAndDerivedParameters()
    {
        String longName = "an implementation name of some length";
        Ensemble ensemble = read("<system name='demo'>"
            + "<module name='cpu' kind='altera_nios2' version='7.1'><parameter name='cpuImplementation' value='" + longName + "'/></module>"
            + "<module name='dsp' kind='mystery_dsp' version='2.0' enabled='false'>"
            + "<parameter name='taps' value='16'/><parameter name='notes'>two\nlines</parameter></module></system>");

        String document = write(ensemble);
        Ensemble again = read(document);

        assertTrue(document.contains(">" + longName + "</parameter>"));
        assertTrue(document.contains(">two\nlines</parameter>"));
        // dataAddrWidth never appears in the input; the test expects this derived cpu parameter to
        // be left out of the written text.
        assertFalse(document.contains("dataAddrWidth"));
        assertEquals(longName, module(again, "cpu").getValue("cpuImplementation", String.class));
        MissingModule dsp = (MissingModule) module(again, "dsp");
        assertEquals("mystery_dsp", dsp.getModuleKind());
        assertEquals("2.0", dsp.getModuleVersion().toString());
        // The newline in notes is expected to survive the round trip in the placeholder's string
        // map.
        assertEquals(Map.of("taps", "16", "notes", "two\nlines"), dsp.getModuleParameters());
        assertFalse(again.isEnabled(dsp));
    }

    @Test
    public void importedSystemKeepsItsSettings()
    {
        // A system with no modules, so only the family and the hdl_language setting, read back
        // under the name hdlLanguage, have to survive writing.
        Ensemble imported = ReadPTFTest.read("SYSTEM demo { WIZARD_SCRIPT_ARGUMENTS { device_family_id = \"CYCLONEII\";"
            + " hdl_language = \"vhdl\"; } }");

        Ensemble again = read(write(imported));

        assertEquals(EDeviceFamily.CYCLONEII, again.getDeviceFamily());
        assertEquals("vhdl", again.getValueString("hdlLanguage"));
    }
}
