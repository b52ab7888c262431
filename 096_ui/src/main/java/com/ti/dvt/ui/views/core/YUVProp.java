package com.ti.dvt.ui.views.core;

/**
 * A YUV image with its chroma resolution ("4:4:4", "4:2:2" or "4:2:0"). Packed: the components
 * of two pixels (Y0, U, Y1, V) at the component offsets of a four-word group (three words Y, U,
 * V a pixel for 4:4:4). Planar: a plane a component, each with its own address and stride.
 */
public class YUVProp extends AbstractImageProp
{
	private String yStartAddress = "";
	private String uStartAddress = "";
	private String vStartAddress = "";
	private int yLineStride = 0;
	private int uLineStride = 0;
	private int vLineStride = 0;
	/**
	 * The default 4:2:2 with offsets 0 to 3 packs each pixel pair as Y0, U, Y1, V.
	 */
	private String resolution = "4:2:2";
	private int component1Offset = 0;
	private int component2Offset = 1;
	private int component3Offset = 2;
	/**
	 * In 4:4:4 the first three offsets hold Y, U and V, and the fourth is not read.
	 */
	private int component4Offset = 3;

	public String getYStartAddress() { return yStartAddress; }
	public void setYStartAddress(String yStartAddress) { this.yStartAddress = yStartAddress; }
	public String getUStartAddress() { return uStartAddress; }
	public void setUStartAddress(String uStartAddress) { this.uStartAddress = uStartAddress; }
	public String getVStartAddress() { return vStartAddress; }
	public void setVStartAddress(String vStartAddress) { this.vStartAddress = vStartAddress; }
	public int getYLineStride() { return yLineStride; }
	public void setYLineStride(int yLineStride) { this.yLineStride = yLineStride; }
	public int getULineStride() { return uLineStride; }
	public void setULineStride(int uLineStride) { this.uLineStride = uLineStride; }
	public int getVLineStride() { return vLineStride; }
	public void setVLineStride(int vLineStride) { this.vLineStride = vLineStride; }
	public String getResolution() { return resolution; }
	public void setResolution(String resolution) { this.resolution = resolution; }
	/** @return the offset of Y0 in a packed group */
	public int getComponent1Offset() { return component1Offset; }
	public void setComponent1Offset(int offset) { this.component1Offset = offset; }
	/** @return the offset of U in a packed group */
	public int getComponent2Offset() { return component2Offset; }
	public void setComponent2Offset(int offset) { this.component2Offset = offset; }
	/** @return the offset of Y1 in a packed group */
	public int getComponent3Offset() { return component3Offset; }
	public void setComponent3Offset(int offset) { this.component3Offset = offset; }
	/** @return the offset of V in a packed group */
	public int getComponent4Offset() { return component4Offset; }
	public void setComponent4Offset(int offset) { this.component4Offset = offset; }
}
