package com.ti.dvt.scripting.feature;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The trace analyzer service registers under its own service type with the dvt object.
 */
public class TraceAnalyzerServiceTest {

    @Test
    public void isTheTraceService() {
        // Only the service type is checked; no platform is needed.
        assertEquals(FeatureService.SERVICE_TYPE.TRACE_SERVICE, new TraceAnalyzerService().getServiceType());
    }
}
