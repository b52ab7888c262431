/*
 * Turns the words of one or more image buffers into 0xAARRGGBB pixels, row by row, in the pixels
 * array of width × height. process starts the image and stops when there is no first buffer.
 * Otherwise the data format chooses between two paths: planar decoding, with one buffer a color
 * plus an optional fourth alpha buffer, or packed decoding from the first buffer alone.
 */
package com.ti.dvt.ui.views.core;

/**
 * Decodes RGB images (see RGBProp).
 */
public class RGBm extends BaseM
{
	public RGBm(RGBProp prop)
	{
		super(prop);
	}

	@Override
	public void process()
	{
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
		int bits = prop.getReadAs();
		// Strides count words. A 16- or 32-bit read holds a pixel in one word, while narrower
		// reads spread R, G and B over three, so a row of 10 pixels read as bytes spans at least
		// 30 words.
		int wordsPerPixel = bits >= 16 ? 1 : 3;
		int stride = strideWords(prop.getLineStride(), width * wordsPerPixel);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int i = y * stride + x * wordsPerPixel;
				int p;
				if (bits >= 32)
				{
					// The top byte is forced to opaque alpha, and only the low 24 bits of the word
					// are kept.
					p = 0xFF000000 | (word(inputs[0], i) & 0xFFFFFF);
				}
				else if (bits == 16)
				{
					int w = word(inputs[0], i);
					// The 5-6-5 fields are widened to 8 bits: 0xFFFF gives red 31<<3 = 248, green
					// 63<<2 = 252 and blue 248.
					p = rgb(((w >> 11) & 0x1F) << 3, ((w >> 5) & 0x3F) << 2, (w & 0x1F) << 3);
				}
				else
				{
					p = rgb(to8(word(inputs[0], i)), to8(word(inputs[0], i + 1)), to8(word(inputs[0], i + 2)));
				}
				pixels[y * width + x] = p;
			}
		}
	}

	private void processPlanar()
	{
		int stride = strideWords(prop.getLineStride(), width);
		// The alpha buffer keeps its own line stride, apart from the color planes.
		int alphaStride = strideWords(prop.getAlphaLineStride(), width);
		IImageBuffer alpha = inputs.length > 3 ? inputs[3] : null;
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int i = y * stride + x;
				int p = rgb(to8(word(inputs[0], i)), to8(word(inputs.length > 1 ? inputs[1] : null, i)),
						to8(word(inputs.length > 2 ? inputs[2] : null, i)));
				if (alpha != null)
					p = (p & 0xFFFFFF) | (to8(word(alpha, y * alphaStride + x)) << 24);
				pixels[y * width + x] = p;
			}
		}
	}
}
