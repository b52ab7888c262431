package com.ti.dvt.datamodel.analysis.prototyping2;

import com.ti.dvt.datamodel.core.Decoder;

/**
 * ProfilerPreprocessor concept: the idea is to provide adapter for building "more" for generic 
 * streaming decoder interface. This class is used to utilize its base class's capability. I.e.
 * building post-processed information, e.g. snapshot and delta for the Profiler decoder's output
 *
 */
public abstract class ProfilerPreprocessor extends Decoder {
	
	
	
}
