package com.ti.dvt.scripting.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The image service as the dvt object's view factory asks it: it takes only "Image" views and
 * image panes, and leaves other graph types to the next service.
 */
public class ImageAnalyzerServiceTest {

    @Test
    public void leavesOtherGraphTypesToTheNextService() throws Exception {
        ImageAnalyzerService service = new ImageAnalyzerService();
        assertEquals(FeatureService.SERVICE_TYPE.IMAGE_SERVICE, service.getServiceType());
        assertNull(service.createViewParts(null, "Single Time", null, 0));
        assertNull(service.createViewParts(null, null, null, 0));
        assertFalse(service.checkViewPartPaneType(new Object()));
    }
}
