package com.ti.dvt.datamodel.analysis.correlation;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;

/**
 * Adjust the value in the field before sending it to the recipient.
 *
 */
public class FieldAdjuster {
	// scale internal value
	private double scale = 1.0;
	// offset applied to value after scale
	private double offset = 0.0;
	// rounding interval of value
	private double round = 0.0;
	// Value after offsets applied
	private double result;

	// Minimum allowable value
	private double min = -Double.MAX_VALUE;
	// Maximum allowable value
	private double max = Double.MAX_VALUE;

	// Field data type
	private int fieldType = 0;
	/**
	 * Type codes chosen in the constructor; other field types keep code 0, and adjust then writes
	 * nothing back.
	 */
	private final int typeUByte = 1;
	private final int typeUShort = 2;
	private final int typeUInt = 3;
	private final int typeLong = 4;
	private final int typeULong = 5;
	private final int typeDouble = 6;

	/**
	 * Constructor for a field adjuster.
	 *
	 * @param type
	 *            Data field type.
	 * @param scale
	 *            Value * scale
	 * @param offset
	 *            Apply offset after scaling the value.
	 * @param round
	 *            Round value nearest given round interval.
	 */
	public FieldAdjuster(@SuppressWarnings("rawtypes") Class type, double scale, double offset, double round) {
		// Determine type
		if (UByte.class.isAssignableFrom(type)) {
			fieldType = typeUByte;
			min = 0;
			max = 255;
		}
		else if (UShort.class.isAssignableFrom(type)) {
			fieldType = typeUShort;
			min = 0;
			max = 65535;
		}
		else if (UInteger.class.isAssignableFrom(type)) {
			fieldType = typeUInt;
			min = 0;
			// Largest 32-bit unsigned value; the result is clamped to it before being narrowed to
			// int.
			max = 4294967295.0;
		}
		else if (LongInt.class.isAssignableFrom(type)) {
			fieldType = typeLong;
			min = Long.MIN_VALUE;
			max = Long.MAX_VALUE;
		}
		else if (ULong.class.isAssignableFrom(type)) {
			fieldType = typeULong;
			min = 0;
			max = Long.MAX_VALUE;
			// Add an additional 1 bit using floating point
			max *= 2;
			max += 1;

		}
		else if (FloatingPoint.class.isAssignableFrom(type)) {
			// Floating point keeps the default min and max of plus and minus Double.MAX_VALUE.
			fieldType = typeDouble;
		}

		this.scale = scale;
		this.offset = offset;
		this.round = round;
	}

	/**
	 * Scale, offset and round the value of the data param in place.
	 *
	 * @param data  Data to be adjusted.
	 */
	public void adjust(IDataField data) {
        // Assumes the field implements Numeric; any other field type causes a ClassCastException.
        result = ((Numeric) data).doubleValue();

		if (scale != 1.0) {
			result *= scale;
		}
		if (offset != 0.0) {
			result += offset;
		}
		if (round != 0.0) {
			// Java % keeps the sign of the dividend. With round 10: 27 gives remainder 7, minus 7
			// is 20, plus 10 is 30. With -27, the remainder -7 gives -20.
			double reminder = result % round;
			// Subtract reminder
			result -= reminder;
			// if reminder is greater than half the round value then
			// add round to the result
			if (reminder >= round / 2.0) {
				result += round;
			}
		}

		// Check bounds of result
		checkBounds();

		// Now update the field
		switch (fieldType) {
		case typeUByte:
			UByte bData = (UByte) data;
			// After clamping, values from 128 to 255 turn negative when cast to byte; the unsigned
			// field is expected to read that bit pattern as unsigned.
			bData.setByte((byte) result);
			break;
		case typeUShort:
			UShort usData = (UShort) data;
			usData.setShort((short) result);
			break;
		case typeUInt:
			UInteger iData = (UInteger) data;
			iData.setInteger((int) (long) result);
			break;
		case typeLong:
			LongInt lData = (LongInt) data;
			lData.setLong((long) result);
			break;
		case typeULong:
			ULong ulData = (ULong) data;
			ulData.setLong((long) result);
			break;
		case typeDouble:
			FloatingPoint dData = (FloatingPoint) data;
			dData.assign(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Bounds check the result scaled value so it fits within the data type
	 */
	private void checkBounds() {
		if (result < min) {
			result = min;
		}
		else if (result > max) {
			result = max;
		}
	}

	/**
	 * Set the scaling offset
	 *
	 * @param offset
	 */
	public void setOffset(double offset) {
		this.offset = offset;
	}

	/**
	 * Set scaling value
	 *
	 * @param scale
	 */
	public void setScale(double scale) {
		this.scale = scale;
	}
}
