package com.ti.dvt.scripting.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ti.ccstudio.testsupport.Equinox;
import com.ti.dvt.scripting.InPlatform;

/**
 * The image service as the dvt object's view factory and a script ask it: it opens "Image" views,
 * takes only image panes, and leaves other graph types to the next service.
 */
public class ImageAnalyzerServiceTest {

    @Test
    public void leavesOtherGraphTypesToTheNextService() throws Exception {
        ImageAnalyzerService service = new ImageAnalyzerService();
        assertEquals(FeatureService.SERVICE_TYPE.IMAGE_SERVICE, service.getServiceType());
        // "Single Time" is a graph name, so the image service answers null and the view factory
        // moves on to the next service.
        assertNull(service.createViewParts(null, "Single Time", null, 0));
        // A null view name is also answered with null rather than an exception.
        assertNull(service.createViewParts(null, null, null, 0));
        // Only image panes are claimed; a plain object is not.
        assertFalse(service.checkViewPartPaneType(new Object()));
    }

    /** A script, on the Rhino thread, asks the dvt object's image service for an Image view */
    @Test
    public void opensAnImageViewForAScript() throws Throwable {
        InPlatform.startWorkbench();
        // The opened part must be a PaneView, and its secondary id is the view name "Image".
        assertEquals("PaneView Image", Equinox.call("com.ti.dvt.scripting.tests.ImageScenarios", "createImageView"));
    }

    /** A script imports image properties from a file that is not there */
    @Test
    public void importFromMissingFileFailsForTheScript() throws Throwable {
        InPlatform.startWorkbench();
        assertEquals("UncheckedIOException", Equinox.call("com.ti.dvt.scripting.tests.ImageScenarios", "importMissingProperties"));
    }
}
