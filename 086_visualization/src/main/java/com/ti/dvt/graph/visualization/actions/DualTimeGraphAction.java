/*
 * Supplies GraphAction with the dual time graph type name, which it sets on both the memory reader
 * and the decoder, plus the decoder shared with the single time graph and a line pane to draw the
 * samples.
 */
package com.ti.dvt.graph.visualization.actions;

import com.ti.dvt.datamodel.ccsgraphs.SingleDualTimeCCSGraphDecoder;
import com.ti.dvt.datamodel.ccsgraphs.IGraphEnums;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.ui.views.core.LineBasePane;
import com.ti.dvt.ui.views.core.GraphPane;

/**
 * Opens a dual time graph: two blocks of samples over time.
 */
public class DualTimeGraphAction extends GraphAction
{
	@Override
	protected String getGraphType()
	{
		return IGraphEnums.graph_name[IGraphEnums.GraphType.DUAL_TIME.ordinal()];
	}

	@Override
	protected IDataProcessor createDecoder()
	{
		return new SingleDualTimeCCSGraphDecoder();
	}

	@Override
	protected GraphPane createPane()
	{
		return new LineBasePane();
	}
}
