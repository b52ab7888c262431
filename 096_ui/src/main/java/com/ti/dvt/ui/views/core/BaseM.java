package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IDataProvider;

/**
 * The image model of an image pane: the raw data words fetched for the image and the pixels
 * (0xAARRGGBB, row by row) decoded from them. This class decodes bitonal and Bayer images;
 * RGBm and YUVm decode color images.
 */
public class BaseM
{
	protected final AbstractImageProp prop;
	protected IImageBuffer[] inputs = new IImageBuffer[0];
	/**
	 * Holds width * height entries after startImage.
	 */
	protected int[] pixels = new int[0];
	protected int width;
	protected int height;

	public BaseM(AbstractImageProp prop)
	{
		this.prop = prop;
	}

	public AbstractImageProp getProp()
	{
		return prop;
	}

	public void setInput(IImageBuffer buffer)
	{
		inputs = new IImageBuffer[] { buffer };
	}

	/**
	 * Sets one buffer a plane; alpha may be null.
	 */
	public void setInput(IImageBuffer plane1, IImageBuffer plane2, IImageBuffer plane3, IImageBuffer alpha)
	{
		inputs = new IImageBuffer[] { plane1, plane2, plane3, alpha };
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/** @return the decoded pixels, 0xAARRGGBB, row by row */
	public int[] getPixels()
	{
		return pixels;
	}

	/** @return the pixel at (x, y) as 0xAARRGGBB */
	public int getRgb(int x, int y)
	{
		// x must be below width and y below height; only the array bounds are checked.
		return pixels[y * width + x];
	}

	/**
	 * Decodes the pixels from the input.
	 */
	public void process()
	{
		// Reset first, so without input the image decodes to all zero pixels (transparent black)
		// of the set size.
		startImage();
		if (inputs.length == 0 || inputs[0] == null)
			return;
		// Other props leave the pixels zero here; RGBm and YUVm decode them.
		if (prop instanceof BitonalProp)
			processBitonal();
		else if (prop instanceof BayerProp)
			processBayer();
	}

	protected void startImage()
	{
		width = Math.max(0, prop.getPixelCountPerLine());
		height = Math.max(0, prop.getLineCount());
		pixels = new int[width * height];
	}

	/** @return the size in bytes of a word */
	protected int wordBytes()
	{
		// Example: readAs 16 gives 2 bytes; anything below 8 still gives 1.
		return Math.max(1, prop.getReadAs() / 8);
	}

	/** @return the words from the start of a line to the next, for a stride in bytes */
	protected int strideWords(int strideBytes, int wordsPerLine)
	{
		// Example: a 1536-byte stride of 16-bit words is 768 words; 0 means lines follow with no
		// padding.
		return strideBytes > 0 ? strideBytes / wordBytes() : wordsPerLine;
	}

	/** @return the word at index of a buffer, 0 past its end */
	protected int word(IImageBuffer buffer, int index)
	{
		// Reads past the buffer give 0, so a short buffer draws black rather than throwing.
		if (buffer == null || index < 0 || index >= buffer.getSizeInInts())
			return 0;
		int bits = prop.getReadAs();
		int w = buffer.getInt(index);
		// Example: readAs 12 keeps the low 12 bits (mask 0xFFF). 32 or more keeps the whole int,
		// since 1 << 32 is 1 in Java and would mask to 0.
		return bits >= 32 ? w : w & ((1 << bits) - 1);
	}

	/** @return a word scaled to 8 bits */
	protected int to8(int value)
	{
		int bits = prop.getReadAs();
		// Keeps the top 8 bits: the 12-bit word 0xABC gives 0xAB. Words of 8 bits or fewer are
		// only masked.
		return bits > 8 ? (value >>> (bits - 8)) & 0xFF : value & 0xFF;
	}

	protected static int rgb(int r, int g, int b)
	{
		// Alpha is always 0xFF, and each channel is clamped to 0..255.
		return 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	protected static int clamp(int v)
	{
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private void processBitonal()
	{
		// Here readAs is the number of pixel bits one word holds.
		int bits = Math.max(1, prop.getReadAs());
		// Without a stride, a line is width bits and lines run on across word bounds; a stride in
		// bytes counts 8 bits each.
		int strideBits = prop.getLineStride() > 0 ? prop.getLineStride() * 8 : width;
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// Counts bits from the image start. Example: with 8-bit words, bit 13 is in word 1
				// at shift 8-1-5=2, so each word's first pixel is its high bit.
				int bit = y * strideBits + x;
				int w = word(inputs[0], bit / bits);
				boolean on = ((w >>> (bits - 1 - bit % bits)) & 1) != 0;
				pixels[y * width + x] = on ? 0xFFFFFFFF : 0xFF000000;
			}
		}
	}

	private void processBayer()
	{
		// Needs at least four letters, read top left, top right, bottom left, bottom right.
		String pattern = ((BayerProp) prop).getBayerPattern().toUpperCase();
		int stride = strideWords(prop.getLineStride(), width);
		// Works in 2x2 cells; an odd last row or column keeps zero pixels.
		for (int cy = 0; cy + 1 < height; cy += 2)
		{
			for (int cx = 0; cx + 1 < width; cx += 2)
			{
				int r = 0, g = 0, b = 0;
				for (int i = 0; i < 4; i++)
				{
					int v = to8(word(inputs[0], (cy + i / 2) * stride + cx + i % 2));
					switch (pattern.charAt(i))
					{
						case 'R': r = v; break;
						case 'B': b = v; break;
						// Any letter other than R and B counts as green, so the two greens add up
						// and are halved below.
						default: g += v;
					}
				}
				// The whole cell takes one color with no interpolation, halving the resolution
				// each way.
				int p = rgb(r, g / 2, b);
				pixels[cy * width + cx] = p;
				pixels[cy * width + cx + 1] = p;
				pixels[(cy + 1) * width + cx] = p;
				pixels[(cy + 1) * width + cx + 1] = p;
			}
		}
	}

	/**
	 * @return the format of a decoded pixel: its position and color
	 */
	public IDataProvider.IFormat getHostRgb()
	{
		return new HostRgbFormat();
	}

	/**
	 * The fields of a decoded pixel.
	 */
	static class HostRgbFormat implements IDataProvider.IFormat
	{
		/**
		 * Record fields in this order; getFieldName and findField go by index into it.
		 */
		private static final String[] NAMES = { "X", "Y", "Red", "Green", "Blue" };

		public String getName() { return "Host RGB"; }
		public Object[] createRecord() { return new Integer[NAMES.length]; }
		public int getFieldCount() { return NAMES.length; }
		public String getFieldName(int index) { return NAMES[index]; }
		public Class getFieldType(int index) { return Integer.class; }
		public String getFieldTypeDesc(int index) { return "Number"; }
		public boolean isFloating(Class type) { return false; }
		public boolean isIntegral(Class type) { return true; }
		public Object getDisplayFormat(int index) { return com.ti.dvt.ui.internal.FmtUtil.DEC; }
		public double getFrequencyInHz(int index) { return Double.NaN; }
		public String getUnitName(int index) { return ""; }

		public int findField(String fieldName) throws NoSuchFieldException
		{
			for (int i = 0; i < NAMES.length; i++)
				if (NAMES[i].equals(fieldName))
					return i;
			throw new NoSuchFieldException(fieldName);
		}
	}
}
