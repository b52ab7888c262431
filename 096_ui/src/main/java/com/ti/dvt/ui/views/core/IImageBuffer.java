package com.ti.dvt.ui.views.core;

/**
 * Raw image data as read from target memory or a file: one data word (of the read size) an int.
 */
public interface IImageBuffer
{
	int getInt(int index);

	void putInt(int index, int value);

	/**
	 * The number of data words; valid indices run from 0 to one below this.
	 */
	int getSizeInInts();
}
