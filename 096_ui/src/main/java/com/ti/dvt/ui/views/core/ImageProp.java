package com.ti.dvt.ui.views.core;

/**
 * The properties of an image pane: the kind of image and its layout (the delegate).
 */
public class ImageProp
{
	public static final String TYPE_RGB = "RGB";
	public static final String TYPE_YUV = "YUV";
	public static final String TYPE_BAYER = "Bayer";
	public static final String TYPE_BITONAL = "Bitonal";

	/**
	 * RGB by default, so the image type reads RGB and the pane builds an RGBm until another
	 * delegate is set.
	 */
	private AbstractImageProp delegateProp = new RGBProp();
	private String title;
	/**
	 * White.
	 */
	private int backgroundRGB = 0xFFFFFF;

	public AbstractImageProp getDelegateProp() { return delegateProp; }
	public void setDelegateProp(AbstractImageProp delegateProp) { this.delegateProp = delegateProp; }
	/** @return the color shown around the image, 0xRRGGBB */
	public int getBackgroundRGB() { return backgroundRGB; }
	public void setBackgroundRGB(int backgroundRGB) { this.backgroundRGB = backgroundRGB; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	/** @return the kind of image of the delegate */
	public String getImageType()
	{
		if (delegateProp instanceof YUVProp) return TYPE_YUV;
		if (delegateProp instanceof BayerProp) return TYPE_BAYER;
		if (delegateProp instanceof BitonalProp) return TYPE_BITONAL;
		// Any delegate that is not YUV, Bayer or bitonal reports RGB.
		return TYPE_RGB;
	}
}
