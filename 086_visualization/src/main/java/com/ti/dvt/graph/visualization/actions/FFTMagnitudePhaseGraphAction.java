package com.ti.dvt.graph.visualization.actions;

import com.ti.dvt.datamodel.ccsgraphs.FFTCCSGraphDecoder;
import com.ti.dvt.datamodel.ccsgraphs.IGraphEnums;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.ui.views.core.DVTGraphPane;
import com.ti.dvt.ui.views.core.GraphPane;

/**
 * Opens an FFT magnitude and phase graph: the magnitude and phase spectra of a block of samples.
 */
public class FFTMagnitudePhaseGraphAction extends GraphAction
{
	@Override
	protected String getGraphType()
	{
		// The name is the graph_name entry at FFT_MAGNITUDE_PHASE's ordinal, so the array must
		// follow the enum's order.
		return IGraphEnums.graph_name[IGraphEnums.GraphType.FFT_MAGNITUDE_PHASE.ordinal()];
	}

	@Override
	protected IDataProcessor createDecoder()
	{
		// The FFT decoder shared by every FFT graph; the graph type set by GraphAction tells the
		// types apart.
		return new FFTCCSGraphDecoder();
	}

	@Override
	protected GraphPane createPane()
	{
		return new DVTGraphPane();
	}
}
