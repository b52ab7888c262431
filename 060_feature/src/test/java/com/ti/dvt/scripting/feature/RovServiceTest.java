package com.ti.dvt.scripting.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The ROV service as the dvt object's view factory asks it: it opens only the ROV view (by title
 * or id), and leaves other views to the next service.
 */
public class RovServiceTest {

    @Test
    public void leavesViewsOtherThanRovToTheNextService() throws Exception {
        RovService service = new RovService();
        assertEquals(FeatureService.SERVICE_TYPE.ROV_SERVICE, service.getServiceType());
        // A graph name is not ROV, so the next service gets it.
        assertNull(service.createViewParts(null, "Single Time", null, 0));
        assertNull(service.createViewParts(null, "", null, 0));
        // A null name gives null too, rather than an exception.
        assertNull(service.createViewParts(null, null, null, 0));
    }
}
