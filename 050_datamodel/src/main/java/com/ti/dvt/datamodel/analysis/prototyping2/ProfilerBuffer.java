package com.ti.dvt.datamodel.analysis.prototyping2;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Properties;

/**
 * 
 * Executable Buffer type. Each buffer as a container of 
 * its source decoding stream. Each buffer content is 
 * generated from its decoding sub-tree(s).
 * 
 *
 */

public abstract class ProfilerBuffer extends Buffer implements IBuffer.IDiscontinuityEvent {

	public IChannelDescriptor inputFmt = null;
	public ProfilerFSM fsmProfiler = null;
	public int idxProfilerField = -1;
	public ArrayList<ExecNode> nodeList = null;
	public boolean showStatDetails = false;
	/**
	 * User Properties allows extended features synchronizing between Registry
	 * optional DataModule created entities, i.e. UI dialogs.
	 */
	public Properties userProperties = new Properties();
	
	public enum EStatDetails {
		Count, Min, Max, Ave, Total;
		
		public static EStatDetails byOrdinal(int id) {
			for(EStatDetails eStatDetails : EStatDetails.values()) {
				if(eStatDetails.ordinal() == id) {
					return eStatDetails;
				}
			}
			return null;
		}
	}
	
	public class NodeExtra {
		public ExecNode node;
		public ProfilerBuffer.EStatDetails eStatDetails;
	}
	
	/**
	 * idx counts leaves only, in nodeList order; nodeList is refreshed by count(), so call count()
	 * first or get stale or null results.
	 */
	public ExecNode getLeaf(int idx) {
		int leafIdx = -1;
		if(nodeList == null) {
			return null;
		}
		for(ExecNode node : nodeList) {
			if(node.isLeaf()) {
				leafIdx++;
				if(leafIdx == idx) {
					return node;
				}
			}
		}
		return null;
	}
	/**
	 * clears absolutely all data contained within the receiver. relative time
	 * counter is reset and all data points are removed.
	 */
	@Override
	public void reset() {
		super.reset();
		fsmProfiler = null;
		// Notifies listeners after the profiler is dropped so views see an empty buffer.
		fireUpdateEvent(null, -1, 3);
	}

	/**
	 * gets the number of elements. this function is intended to be used as an
	 * aid for when the contents are being displayed a a group or plot.
	 * @return number of tree nodes (registers)
	 */
	@Override
	public int count() {
		int count = 0;
		if(fsmProfiler == null) { return 0; }
		// Rebuilds nodeList on every call; getLeaf depends on this side effect.
		nodeList = fsmProfiler.toArray(true, false);		
		count = nodeList.size();
		// Each leaf adds one row per statistic, e.g. 3 nodes with 2 leaves and 5 stats give 3 + 10
		// = 13.
		if(showStatDetails) {
			for(ExecNode node : nodeList) {
				if(node.isLeaf()) {
					count += EStatDetails.values().length;
				}
			}
		}
		return count;
	}

	/**
	 * create relationship between this buffer and a data message instance
	 */
	@Override
	public void configure(IChannelDescriptor newFmt) throws DataModel.ConfigurationException {
		inputFmt = newFmt;
		// If several fields are DataFieldFSM, the last one wins; if none, idxProfilerField keeps
		// its previous value.
		for(int i=0; i<newFmt.fieldCount(); i++) {
			if(newFmt.fieldType(i).isAssignableFrom(DataFieldFSM.class)) {
				idxProfilerField = i;
			}
		}
	}
	
	/**
	 * format number according to decimal points
	 * when decPt is specified 0, number is represented as long integer
	 * 
	 * a NaN double val converts to an empty string
	 * 
	 * @param val, data value
	 * @param decPt, decimal points 0, 1, 2, etc.
	 * @param percent, has percentage postfix?
	 */
	public String formatValue(double val, int decPt, boolean percent) {
		String str = "";
		if (Double.isNaN(val)) { return str; }
		
		// A fresh Formatter per call, closed below; the default locale decides the decimal
		// separator.
		Formatter formatter = new Formatter();
		
		// data in return value
		switch(decPt) {
		case 0: {
			// Rounds half up, so 2.5 prints as 3 and -2.5 as -2.
			long lval = Math.round(val);
			str = formatter.format("%d", lval).toString();
			break;
		}
				
		case 1:
			str = formatter.format("%.1f", val).toString();
			break;
			
		case 2:
			str = formatter.format("%.2f", val).toString();
			break;
			
		// Any other decPt, including negatives, falls back to six decimals.
		default:
			str = formatter.format("%f", val).toString();
			break;
		}		
		formatter.close();
		
		if (percent) { str += "%"; }
		
		return str;
	}

	public boolean isShowStatDetails() {
		return showStatDetails;
	}

	public void setShowStatDetails(boolean showStatDetails) {
		this.showStatDetails = showStatDetails;
	}
	
	/**
	 * @return the userProperties
	 */
	public Properties getUserProperties() {
		return userProperties;
	}
}
