/*
 * A FeatureService subclass that overrides getServiceType to report TRACE_SERVICE.
 */
package com.ti.dvt.scripting.feature;

public class TraceAnalyzerService extends FeatureService { 
	@Override
	public SERVICE_TYPE getServiceType() {
		return SERVICE_TYPE.TRACE_SERVICE;
	}

}
