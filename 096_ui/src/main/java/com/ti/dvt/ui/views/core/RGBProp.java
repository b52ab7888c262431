package com.ti.dvt.ui.views.core;

/**
 * An RGB image. Packed: one pixel a 32-bit word (0xAARRGGBB), a 16-bit word (5-6-5) or three
 * bytes R, G, B. Planar: one plane a color, starting at its own address or file.
 */
public class RGBProp extends AbstractImageProp
{
	/**
	 * The start addresses of the color planes in planar data; empty by default rather than null.
	 */
	private String rStartAddress = "";
	private String gStartAddress = "";
	private String bStartAddress = "";

	public String getRStartAddress() { return rStartAddress; }
	public void setRStartAddress(String rStartAddress) { this.rStartAddress = rStartAddress; }
	public String getGStartAddress() { return gStartAddress; }
	public void setGStartAddress(String gStartAddress) { this.gStartAddress = gStartAddress; }
	public String getBStartAddress() { return bStartAddress; }
	public void setBStartAddress(String bStartAddress) { this.bStartAddress = bStartAddress; }
}
