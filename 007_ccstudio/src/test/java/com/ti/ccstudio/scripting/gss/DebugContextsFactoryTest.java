/*
 * Builds a target configuration file in a temporary folder, asks the shared factory for its debug
 * contexts, and checks the launch name, the context count and the qualified names of the
 * debuggable contexts.
 */
package com.ti.ccstudio.scripting.gss;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The debug contexts a script gets for a target configuration: one per CPU of the file, of which
 * the run-control ones are the debuggable CPUs (routers and bypassed CPUs left out).
 */
public class DebugContextsFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsOneContextPerCpuOfTheTargetConfiguration() throws Exception {
        // Points ccs.debugServerDir at a fresh, empty ccs_base/DebugServer folder before the
        // factory runs.
        System.setProperty("ccs.debugServerDir", tmp.newFolder("ccs_base", "DebugServer").getPath());
        File ccxml = tmp.newFile("board.ccxml");
        // The file has three cpu elements and one router: MSP430 under a device, C674X_0 inside
        // the router's subpath, and bypass with an empty isa.
        Files.write(ccxml.toPath(), ("<configurations><configuration id=\"board\"><connection id=\"Simulator\">"
                + "<connectionType Type=\"Simulator\"/><device id=\"MSP430F5529\"><cpu id=\"MSP430\" isa=\"MSP430\"/>"
                + "</device></connection><connection id=\"XDS110\"><router id=\"IcePick_C_0\" isa=\"ICEPICK_C\">"
                + "<subpath id=\"subpath_0\"><cpu id=\"C674X_0\" isa=\"TMS320C674X\"/></subpath></router>"
                + "<cpu id=\"bypass\" isa=\"\"/></connection></configuration></configurations>")
                .getBytes(StandardCharsets.UTF_8));

        ICCSDebugContexts contexts = DebugContextsFactory.getInstance().createContexts(" board ",
                new Path(ccxml.getPath()));

        // The name passed as " board " comes back without its surrounding spaces.
        assertEquals("board", contexts.getLaunchConfigName());
        assertEquals(4, contexts.getNonDebuggableAndDebuggableContexts().length);
        List<String> names = new ArrayList<String>();
        for (ICCSDebugContext context : contexts.getContexts()) {
            names.add(context.getQualifiedCpuName(false));
        }
        // Each name joins the connection, then the device or subpath, then the cpu id, with
        // slashes; neither the router nor the bypass cpu is listed.
        assertEquals("[Simulator/MSP430F5529/MSP430, XDS110/subpath_0/C674X_0]", names.toString());
    }
}
