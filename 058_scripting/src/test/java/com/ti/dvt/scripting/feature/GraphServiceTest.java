package com.ti.dvt.scripting.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;

import org.junit.Test;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.ui.views.core.DVTGraphPane;
import com.ti.dvt.ui.views.core.LineBasePane;

/**
 * The graph service as the dvt object's view factory asks it: it takes the six graph names and
 * graph panes, leaves other views to the next service, and reports a graph that can't open as a
 * scripting error.
 */
public class GraphServiceTest {

    @Test
    public void opensOnlyGraphsAndReportsAMissingPropertyFile() throws Exception {
        GraphService service = new GraphService();
        assertEquals(FeatureService.SERVICE_TYPE.GRAPH_SERVICE, service.getServiceType());
        // A property file does not make "Image" a graph; only the graph names are taken.
        assertNull(service.createViewParts(null, "Image", "graph.properties", 0));
        // A graph name with no property file gives null rather than an error.
        assertNull(service.createViewParts(null, GraphService.SINGLE_TIME_GRAPH, null, 0));
        // Both line-base panes and DVT graph panes count as graph panes.
        assertTrue(service.checkViewPartPaneType(new LineBasePane()));
        assertTrue(service.checkViewPartPaneType(new DVTGraphPane()));
        assertFalse(service.checkViewPartPaneType(new Object()));
        try {
            // A property file that is named but missing must fail as a ScriptingException, not
            // give null.
            service.createViewParts(null, GraphService.FFT_MAGNITUDE_GRAPH, "no/such/graph.properties", 0);
            fail("a missing property file opens no graph");
        } catch (ScriptingException e) {
            // The FileNotFoundException can sit below several wrappers, so the walk goes to the
            // innermost cause.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause instanceof FileNotFoundException);
        }
    }
}
