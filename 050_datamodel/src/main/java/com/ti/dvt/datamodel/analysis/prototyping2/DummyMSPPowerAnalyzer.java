/*
 * A Decoder that only declares the formats of two output channels when it is built, and ignores
 * input, discontinuities, configuration and reset. The constructor runs setupOutput, which adds
 * the "Master" output first and then the "Energy" output.
 */
package com.ti.dvt.datamodel.analysis.prototyping2;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.Decoder;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.OnOffFlag;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;

public class DummyMSPPowerAnalyzer extends Decoder {

	public DummyMSPPowerAnalyzer() {
		super();

		setupOutput();
	}

	@Override
	public void processInput(IDataField[] inputData) {
	}

	@Override
	public void processDiscontinuity(String reason) {
	}

	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
	}

	@Override
	public void reset() {
	}

	/**
	 * This is called from the constructor; calling it again would append two more outputs to the
	 * list.
	 */
	void setupOutput() {
		DataProcessor.Output op = new DataProcessor.Output();

		{
			IChannelDescriptor fmt = null;

			ChannelDescriptor cd1 = new ChannelDescriptor("Master");
			cd1.addField("Time", ULong.class);
			cd1.addField("Current", UInteger.class);
			cd1.addField("Voltage", UInteger.class);
			cd1.addField("DSR", ULong.class);
			cd1.addField("PM", Label.class);
			cd1.addField("PMD", Label.class);
			cd1.addField("PC", UInteger.class);
			cd1.addField("LDORange", UInteger.class);
			cd1.addField("Duration", ULong.class);

			cd1.addField("Power",
					FloatingPoint.class);
			cd1.addField("PowerRef",
					FloatingPoint.class);
			cd1.addField("EnergyUsage",
					FloatingPoint.class);
			cd1.addField("Energy",
					FloatingPoint.class);
			cd1.addField("EnergyRef",
					FloatingPoint.class);

			cd1.addField("Function", Label.class);

			// The loop is inclusive, giving 21 flags. Values below 10 get a zero pad, so ii=3
			// gives "Mod03" and ii=12 gives "Mod12".
			for (int ii = 0; ii <= 20; ii++) {
				String fname = "Mod";

				if (ii < 10) {
					fname += "0";
				}
				fname += ii;
				cd1.addField(fname, OnOffFlag.class);
			}
			// This adds five flags, Clk00 to Clk04. The literal "0" keeps two digits only because
			// ii stays below 10.
			for (int ii = 0; ii <= 4; ii++) {
				String fname = "Clk0" + ii;
				cd1.addField(fname, OnOffFlag.class);
			}

			fmt = cd1;

			op.setFormat(fmt);
		}

		outputs.add(op);

		// The second output carries only the time and the two energy fields, reusing the names
		// from the Master format.
		DataProcessor.Output op2 = new DataProcessor.Output();
		{
			IChannelDescriptor fmt = null;

			ChannelDescriptor cd1 = new ChannelDescriptor("Energy");
			cd1.addField("Time", ULong.class);

			cd1.addField("Energy",
					FloatingPoint.class);
			cd1.addField("EnergyRef",
					FloatingPoint.class);

			fmt = cd1;

			op2.setFormat(fmt);
		}

		outputs.add(op2);
	}
}
