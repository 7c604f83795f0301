/*
 * Imports PTF text with ReadPTF.read and checks the resulting Ensemble. From the sample file it
 * checks the name, device family, settings, parameters, connections and per-element bonus data.
 * From RULES it checks family overrides, substituted and unknown module classes, disabled modules,
 * and connections built from slave sections. read is static and package-visible so
 * WriteDocumentTest can import a system too; each call uses a new library and a logger whose
 * messages are not checked.
 */
package com.torrazo.sopcdocument;

import static com.torrazo.sopcdocument.Systems.connections;
import static com.torrazo.sopcdocument.Systems.module;
import static com.torrazo.sopcdocument.Systems.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.sopclibrary.Librarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.missing.MissingModule;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReadPTFTest
{
    static Ensemble read(String ptf)
    {
        return ReadPTF.read(ptf, Librarian.create(), MessageLogger.create());
    }

    @Test
    public void importsTheSampleSystem() throws Exception
    {
        // The path is relative to the working directory, so this test finds the file only when run
        // from the directory that holds example.
        Ensemble ensemble = read(Files.readString(Path.of("example/sample.ptf")));

        assertEquals("demo", ensemble.getName());
        assertEquals(EDeviceFamily.CYCLONEII, ensemble.getDeviceFamily());
        assertEquals("verilog", ensemble.getValueString("hdlLanguage"));
        IModule clk = module(ensemble, "clk");
        assertEquals("clock_source", clk.getElementClass().getName());
        assertEquals(Integer.valueOf(50000000), clk.getValue("clockFrequency", Integer.class));
        // The get(3) and get(4) calls below depend on this order: index 3 is the avalon connection
        // and index 4 the interrupt.
        assertEquals(List.of("clock clk.clk -> pll.inclk", "clock pll.c0 -> cpu.clk", "clock pll.c0 -> uart.clk",
            "avalon cpu.data_master -> uart.s1", "interrupt cpu.d_irq -> uart.irq"), connections(ensemble));
        List<IConnection> connections = ensemble.getElements(IConnection.class, true);
        assertEquals(Long.valueOf(0x1000), connections.get(3).getValue("baseAddress", Long.class));
        assertEquals(Integer.valueOf(1), connections.get(3).getValue("arbitrationPriority", Integer.class));
        assertEquals(Integer.valueOf(2), connections.get(4).getValue("irqNumber", Integer.class));
        assertEquals(Integer.valueOf(8192), module(ensemble, "cpu").getValue("icacheSize", Integer.class));
        // The int literals box to Integer and are compared by equals, so a _sortIndex stored as a
        // Long would fail these checks.
        assertEquals(0, ensemble.getElementBonusData(module(ensemble, "cpu")).get("_sortIndex"));
        assertEquals(1, ensemble.getElementBonusData(module(ensemble, "uart")).get("_sortIndex"));
        assertEquals(2, ensemble.getElementBonusData(module(ensemble, "pll")).get("_sortIndex"));
        // These two expected values sit in the bonus data of pll's c0 point, not of the pll
        // module.
        Map<String, Object> pllClock = ensemble.getElementBonusData(point(module(ensemble, "pll"), "c0"));
        assertEquals("pll_c0", pllClock.get("clock_domain"));
        assertEquals("sys_clk", pllClock.get("_clockDomain"));
    }

    /**
     * A small system for the import rules, read afresh by both tests below. It has family
     * settings, a timer class, a class the library has no card for (mystery_dsp), and a module
     * with Is_Enabled set to 0. It also has a custom instruction slave, and a slave with an irq
     * port that is named by both MASTERED_BY and IRQ_MASTER.
     */
    private static final String RULES = "SYSTEM rules {"
        + " WIZARD_SCRIPT_ARGUMENTS { device_family_id = \"STRATIXII\"; hardcopy_compatible = \"1\";"
        + "  CLOCKS { CLOCK clk { source = \"External\"; Is_Clock_Source = \"0\"; frequency = \"50000000\"; } } }"
        + " MODULE cpu { class = \"altera_nios2\"; SYSTEM_BUILDER_INFO { Clock_Source = \"clk\"; } }"
        + " MODULE timer { class = \"altera_avalon_timer\"; SYSTEM_BUILDER_INFO { Clock_Source = \"clk\"; } }"
        + " MODULE dsp { class = \"mystery_dsp\"; WIZARD_SCRIPT_ARGUMENTS { taps = \"16\"; } }"
        + " MODULE spare { class = \"altera_avalon_uart\"; SYSTEM_BUILDER_INFO { Is_Enabled = \"0\"; Clock_Source = \"clk\"; } }"
        + " MODULE bitswap { class = \"altera_nios_custom_instr_bitswap\";"
        + "  SLAVE s1 { SYSTEM_BUILDER_INFO { Bus_Type = \"nios_custom_instruction\"; ci_macro_name = \"BITSWAP\";"
        + "   MASTERED_BY cpu/custom_instruction_master { priority = \"1\"; } } } }"
        + " MODULE button { class = \"altera_avalon_uart\"; SYSTEM_BUILDER_INFO { Clock_Source = \"clk\"; }"
        + "  SLAVE s1 { PORT_WIRING { PORT irq { type = \"irq\"; } }"
        + "   SYSTEM_BUILDER_INFO { MASTERED_BY cpu/data_master { priority = \"1\"; } IRQ_MASTER cpu/data_master { IRQ_Number = \"3\"; } } } }"
        + "}";

    @Test
    public void settingsAndModulesTheLibraryLacks()
    {
        Ensemble ensemble = read(RULES);

        // device_family_id says STRATIXII, yet with hardcopy_compatible set to "1" the family is
        // expected to be HARDCOPYII and hardcopyCompatible to be the string true.
        assertEquals(EDeviceFamily.HARDCOPYII, ensemble.getDeviceFamily());
        assertEquals("true", ensemble.getValueString("hardcopyCompatible"));
        // The PTF class altera_avalon_timer is expected to be created as
        // altera_avalon_timer_classic.
        assertEquals("altera_avalon_timer_classic", module(ensemble, "timer").getElementClass().getName());
        MissingModule dsp = (MissingModule) module(ensemble, "dsp");
        // The placeholder keeps its whole MODULE section as PTF text under instancePTF, so the
        // test parses it back and reads taps by path.
        String instancePTF = dsp.getModuleParameters().get("instancePTF");
        assertEquals("16", AltNodePTF.ptfFromString(instancePTF).getValue("MODULE{dsp}/WIZARD_SCRIPT_ARGUMENTS/taps"));
    }

    @Test
    public void connectionsFollowTheSlaveRules()
    {
        Ensemble ensemble = read(RULES);

        assertFalse(ensemble.isEnabled(module(ensemble, "spare")));
        // spare is disabled, and dsp and bitswap name no Clock_Source; none of them gets a clock
        // connection. The custom instruction slave yields a nios_custom_instruction connection.
        // button's IRQ_MASTER cpu/data_master yields an interrupt from cpu.d_irq. Its MASTERED_BY
        // entry yields no avalon connection in this list.
        assertEquals(List.of("clock clk.clk -> cpu.clk", "clock clk.clk -> timer.clk", "clock clk.clk -> button.clk",
            "nios_custom_instruction cpu.custom_instruction_master -> bitswap.s1", "interrupt cpu.d_irq -> button.irq"),
            connections(ensemble));
        List<IConnection> connections = ensemble.getElements(IConnection.class, true);
        // CIName is expected from ci_macro_name, and irqNumber from IRQ_Number, with the string
        // "3" turned into the Integer 3.
        assertEquals("BITSWAP", connections.get(3).getValue("CIName", String.class));
        assertEquals(Integer.valueOf(3), connections.get(4).getValue("irqNumber", Integer.class));
    }
}
