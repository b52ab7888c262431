/*
 * Turns the first input buffer, or three planar buffers, into RGB pixels using the width, height
 * and layout from the YUVProp. process chooses the planar or packed path from the data format;
 * both paths fill pixels row by row, read each component with word and scale it with to8 before
 * the colour conversion.
 */
package com.ti.dvt.ui.views.core;

/**
 * Decodes YUV images (see YUVProp) to RGB with the ITU-R BT.601 equations.
 */
public class YUVm extends BaseM
{
	public YUVm(YUVProp prop)
	{
		super(prop);
	}

	static int yuvToRgb(int y, int u, int v)
	{
		// Chroma is centred on 128; for example y, u and v of 128 give d = e = 0, so red, green
		// and blue are all 128.
		double d = u - 128, e = v - 128;
		return rgb((int) Math.round(y + 1.402 * e), (int) Math.round(y - 0.344136 * d - 0.714136 * e), (int) Math.round(y + 1.772 * d));
	}

	@Override
	public void process()
	{
		// startImage runs before the input check, so it happens even when there is no input.
		startImage();
		if (inputs.length == 0 || inputs[0] == null)
			return;
		if (AbstractImageProp.FORMAT_PLANAR.equals(prop.getDataFormat()))
			processPlanar();
		else
			processPacked();
	}

	private void processPacked()
	{
		YUVProp p = (YUVProp) prop;
		boolean full = "4:4:4".equals(p.getResolution());
		int groupWords = full ? 3 : 4;
		int pixelsPerGroup = full ? 1 : 2;
		// The second argument is the packed length of one row in words; for 4:2:2 at width 5 that
		// is (5 + 1) / 2 = 3 groups of 4 words, which is 12.
		int stride = strideWords(p.getLineStride(), (width + pixelsPerGroup - 1) / pixelsPerGroup * groupWords);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int g = y * stride + (x / pixelsPerGroup) * groupWords;
				int yy, u, v;
				if (full)
				{
					yy = word(inputs[0], g + p.getComponent1Offset());
					u = word(inputs[0], g + p.getComponent2Offset());
					v = word(inputs[0], g + p.getComponent3Offset());
				}
				else
				{
					// Even pixels of a pair take Y0 and odd pixels take Y1; both share the same U
					// and V.
					yy = word(inputs[0], g + (x % 2 == 0 ? p.getComponent1Offset() : p.getComponent3Offset()));
					u = word(inputs[0], g + p.getComponent2Offset());
					v = word(inputs[0], g + p.getComponent4Offset());
				}
				pixels[y * width + x] = yuvToRgb(to8(yy), to8(u), to8(v));
			}
		}
	}

	private void processPlanar()
	{
		YUVProp p = (YUVProp) prop;
		// 4:2:2 and 4:2:0 halve chroma horizontally, and only 4:2:0 also halves it vertically.
		int xShift = "4:4:4".equals(p.getResolution()) ? 0 : 1;
		int yShift = "4:2:0".equals(p.getResolution()) ? 1 : 0;
		int yStride = strideWords(p.getYLineStride(), width);
		int uStride = strideWords(p.getULineStride(), width >> xShift);
		int vStride = strideWords(p.getVLineStride(), width >> xShift);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int yy = to8(word(inputs[0], y * yStride + x));
				// With 4:2:0, pixel (x 3, y 5) reads U from chroma row 2, column 1.
				int u = to8(word(inputs.length > 1 ? inputs[1] : null, (y >> yShift) * uStride + (x >> xShift)));
				int v = to8(word(inputs.length > 2 ? inputs[2] : null, (y >> yShift) * vStride + (x >> xShift)));
				pixels[y * width + x] = yuvToRgb(yy, u, v);
			}
		}
	}
}
