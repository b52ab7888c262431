package com.ti.dvt.ui.views.core;

/**
 * A raw sensor image with a Bayer color filter: one word a pixel, the 2x2 pattern of filters
 * starting at the top left ("RGGB", "GRBG", "GBRG" or "BGGR").
 */
public class BayerProp extends AbstractImageProp
{
	/**
	 * Four letters, which BaseM reads top left, top right, bottom left, bottom right.
	 */
	private String bayerPattern = "RGGB";

	public String getBayerPattern() { return bayerPattern; }
	public void setBayerPattern(String bayerPattern) { this.bayerPattern = bayerPattern; }
}
