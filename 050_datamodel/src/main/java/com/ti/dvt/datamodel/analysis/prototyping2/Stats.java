package com.ti.dvt.datamodel.analysis.prototyping2;

/**
 * 
 * trivial impl of and statistical summary class.  A summary unit 
 * includes common statistics such as the min, max, average, and 
 * standard deviation.  It does not store actual data and operates 
 * on considerably less memory.
 */
public class Stats {
	public enum Mode { Snapshot, Delta;} 
	
	String name = null;
	protected Mode eMode = Mode.Delta;
	String displayName = null;
	
	double min       = Double.NaN;
	double max       = Double.NaN;
	double sum       = 0d;
	double runningAve = Double.NaN;
	long count     = 0l;
	boolean overflow   = false;
	
	// for cycle-based, data does not come through a complete time stamp 
	// feed-in stream. we support performing self partial accumulation 
	// and resets it when completed.
	double partial = 0.0;
	
	/**
	 * Survives reset(), so it still reports the last value pushed before a reset.
	 */
	double lastEntry = Double.NaN;	
	
	/**
	 * default constructor, the name stays null.
	 */
	public Stats() {}

	/**
	 * Constructor
	 * 
	 * @param name the new name of the stat
	 */
	public Stats(String name) { 
		this.name = name; 
	}
    
	/**
	 * @param name, stats name
	 * @param mode, stats mode: either Snapshot or Delta
	 */
	public Stats(String name, Mode mode) {
		this.name = name;
		eMode = mode;
	}

	@Override
	public Stats clone() {
		// Copies only name and mode; accumulated statistics and displayName start fresh.
		return new Stats(name, eMode);
	}

	/**
	 * reset to initiation: min and max are set to NaN,
	 * sum, running average, count and partial are cleared;
	 */
	public void reset() {    
		min       = Double.NaN;
		max       = Double.NaN;
		sum       = 0d;
		// Unlike the field initializer, reset leaves runningAve at 0 rather than NaN.
		runningAve = 0.0;
		count     = 0l;    
		overflow   = false;
		partial = 0.0;
	} 
    
	/**
	 * push partial data value, performs accumulation only
	 * this data value remains inside Stats object until 
	 * being completed by completePartial().
	 * 
	 * pushPartial() enables partial updates from different sources 
	 * which combine to form a single accumulated entity. Call 
	 * pushPartial() with values as necessary, then complete it 
	 * by a call to completePartial().
	 * 
	 * @param value, patial value to be accumulated and completed later;
	 */
	public void pushPartial(double value) {
		partial += value;
	}
	/**
	 * A NaN value is skipped, but the accumulated partial is still pushed and cleared.
	 */
	public void completePartial(double value) {
		double _completed = partial;
		if (!Double.isNaN(value)) { _completed += value; }
		partial = 0.0;
		push(_completed);
	}
	
	/**
	 * add a new data point to the max, min, ave,
	 * the current count etc.
	 * 
	 * ***Not thread safe!***
	 * 
	 * @param value The data value to incorporate into the stat.
	 */
	public void push(double value) {
		if (count == 0) { 
			// Reset on the first sample also wipes any partial still pending.
			reset();
			// Seeding with a NaN first value leaves min and max NaN for good, since Math.max and
			// Math.min propagate NaN, and count stays 0 so the next push seeds again.
			max = value;
			min = value;
		}
		
		if (Double.isNaN(value)) { return; }
		
		max = Math.max(value, max);
		min = Math.min(value, min); //add to the min/max/etc.
		lastEntry = value;
		
		// overflow
		if (overflow) {
			pushOF(value);
			return;
		}
		
		// without overflow
		if (value > Double.MAX_VALUE - sum) {
			overflow = true;
			runningAve = mean();
			pushOF(value);			
		} else {
			count++;
			sum += value;
		}
	}
	
	/**
	 * overflow push, accumulate with running-average 
	 * @param value, new value
	 */
	private void pushOF(double value) {
		// Rebuilds an approximate sum from the average, e.g. average 4 over 3 samples plus 8 gives
		// 20/4 = 5.
		double _runningSum = runningAve * count;
		_runningSum += value;
		count++;
		runningAve = _runningSum / count;
	}

	/**
	 * @return the value of the minimum sample
	 */
	public double min() { return min; }

	/**
	 * @return the value of the maximum sample
	 */
	public double max() { return max; }

	/**
	 * @return the mean of the sample set
	 */
	public double mean() { 
		if (count == 0) { return Double.NaN; }
		if (overflow) { return runningAve; }
		return sum() / count; 
	}

	/**
	 * returns the sum
	 * overflow case, sum and running-average are shared, partial is updated
	 * @return The sum of the sample set
	 */
	public double sum() { 
		// Includes any pending partial even though it has not been counted yet.
		if (overflow) { return runningAve * count + partial; }
		return sum + partial;  
	}

	/**
	 * compute the sum for a set of values.  
	 * return NaN if vals is null or empty.
	 * 
	 * @param vals An array of values.
	 */
	public double sum(double[] vals) {
		if (vals == null || vals.length == 0) { return Double.NaN; }
		
		int _len  = vals.length;
		double _sum = 0;
		for (int i = 0; i < _len; i++) {
			_sum += vals[i];
		}
		
		return _sum;
	}

    
	/**
	 * compute variation for a set of values around the mean of this Stats.  
	 * return NaN if vals is null or empty.
	 * 
	 * @param vals Array of values for which to compute the variation
	 */
	public double var(double[] vals) { 
		if (vals == null || vals.length == 0) { return Double.NaN; }
		
		int _len  = vals.length;
		double _sum = 0;
		double _ave = mean();
		for (int i = 0; i < _len; i++) {
			double _diff = vals[i] - _ave;
			_sum += _diff*_diff; 
		}
		// Divides by n-1, so a single value gives 0/0 = NaN; the mean used is this object's, not
		// that of vals.
		return _sum / (_len - 1);
	}

	/**
	 * compute standard deviation for a set of values.  
	 * return NaN if vals is null or empty.
	 * 
	 * @param vals Array of values for which to compute the stddev
	 */
	public double stddev(double[] vals) { 
		double _var = var(vals);
		return Math.sqrt(_var); 
	}

	/**
	 * fetch the value of the last added item
	 * @return the last pushed value
	 */
	public double getLastEntry() { return lastEntry; }

	/**
	 * @return the name
	 */
	public String getName() { return name; }

	/**
	 * @param name the name to set
	 */
	public void setName(String name) { this.name = name; }
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() { return displayName; }

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) { this.displayName = displayName; }
}
