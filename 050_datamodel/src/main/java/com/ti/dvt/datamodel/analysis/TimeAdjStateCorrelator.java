/*
 * A state correlator with one regular input and an extra time-adjust port that keeps re-aligning
 * merger channel 0. Each record on the time port carries a reference value and a time value. The
 * port sets the channel offset to the reference minus the time multiplied by the runtime scale.
 * With auto scale on, it first sets the scale from the ratio between consecutive records. The
 * configured scale, offset and round are pushed into the merger on configure and by each setter.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.metadata.IMetadata;

public class TimeAdjStateCorrelator extends StateCorrelator {

	class TimeAdjPort implements IInput {
		IChannelDescriptor fmt = null;
		boolean isValid = false;
		boolean autoScale = false;
		boolean isFirstRecord = true;
		double lastRefVal;
		double lastTimeVal;

		public void processInput(IDataField[] data) {
			if (!isValid) {
				return;
			}

			double refVal = ((Numeric)data[0]).doubleValue();
			double timeVal = ((Numeric)data[1]).doubleValue();

			// Example with auto scale: a previous record of (ref 1000, time 100) and a current one
			// of (ref 1500, time 150) give a scale of 500/50 = 10, and then an offset of 1500 -
			// 150*10 = 0. On the first record after configure or a discontinuity, the ratio is
			// computed but not applied.
			double tscale = (refVal - lastRefVal) / (timeVal - lastTimeVal);

			if (!isFirstRecord) {
				if (autoScale) {
					adjustScale(tscale);
				}
			} else {
				isFirstRecord = false;
			}

			double offset = refVal - (timeVal * runtimeScale);
			adjustOffset(offset);

			lastRefVal = refVal;
			lastTimeVal = timeVal;
		}

		/**
		 * Unlike the regular ports, this port flushes the merger on every discontinuity and does
		 * not forward the message.
		 */
		public void processDiscontinuity(String msg) {
			merger.flush();
			isFirstRecord = true;
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			this.fmt = fmt;
			isValid = true;
			// The port is valid only with exactly two fields and a Numeric first field; an invalid
			// port drops every record.
			if (fmt.fieldCount() != 2) {
				isValid = false;
			}
			if (!Numeric.class.isAssignableFrom(fmt.fieldType(0))) {
				isValid = false;
			}

			isFirstRecord = true;
		}

		public IDataProcessor getDataProcessor() {
			return TimeAdjStateCorrelator.this.getParentDP();
		}
		
		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {}
	}

	TimeAdjPort timePort = null;

	double scale = 1.0;

	double offset = 0;

	double round = 0;

	double runtimeOffset = 0;

	double runtimeScale = 1.0;

	boolean autoAdjustScale = false;

	public TimeAdjStateCorrelator() {
		super();
		super.addInput();
		timePort = new TimeAdjPort();
	}

	public void adjustOffset(double offset) {
		runtimeOffset = offset;
		merger.modifyOffset(0, runtimeOffset);
	}

	public void adjustScale(double scale) {
		runtimeScale = scale;
		merger.modifyScale(0, runtimeScale);
	}

	@Override
	public IInput getInput(int nInput) {
		// The time port sits at the index just past the regular ports, for example index 1 when
		// one regular port exists.
		if (nInput == super.getNumInputs()) {
			return timePort;
		} else {
			return super.getInput(nInput);
		}
	}

	@Override
	public int getNumInputs() {
		return super.getNumInputs() + 1;
	}

	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
		// Port index 0 is the regular input added by the constructor; the runtime values restart
		// from the configured ones.
		super.setAdjustParameters(0, scale, offset, round);
		runtimeOffset = offset;
		runtimeScale = scale;
	}

	public double getRuntimeOffset() {
		return runtimeOffset;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
		runtimeOffset = offset;
		super.setAdjustParameters(0, scale, offset, round);
	}

	public double getRound() {
		return round;
	}

	public void setRound(double round) {
		this.round = round;
		super.setAdjustParameters(0, scale, offset, round);
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
		runtimeScale = scale;
		super.setAdjustParameters(0, scale, offset, round);
	}

	public boolean isAutoAdjustScale() {
		return autoAdjustScale;
	}

	public void setAutoAdjustScale(boolean autoAdjustScale) {
		this.autoAdjustScale = autoAdjustScale;
		timePort.autoScale = autoAdjustScale;
	}
}
