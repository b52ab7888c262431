package com.ti.dvt.ui.views.core;

/**
 * Where an image comes from and how it is laid out: source ("Connected Device" or "File"),
 * address or file, read size in bits, lines, pixels a line, bytes a line, and data format
 * ("Packed" or "Planar").
 */
public abstract class AbstractImageProp
{
	public static final String SOURCE_DEVICE = "Connected Device";
	public static final String SOURCE_FILE = "File";
	public static final String FORMAT_PACKED = "Packed";
	public static final String FORMAT_PLANAR = "Planar";
	public static final String SINGLE_FILE = "Single File";
	public static final String MULTIPLE_FILES = "Multiple Files";

	/**
	 * A new image starts from a file source, address "0", 8-bit words and a packed layout.
	 */
	private String imageSource = SOURCE_FILE;
	/**
	 * Addresses stay text as entered; nothing here parses them.
	 */
	private String startAddress = "0";
	private String page = "";
	private int readAs = 8;
	/**
	 * Until lines and pixels are set, BaseM decodes an empty image.
	 */
	private int lineCount = 0;
	private int pixelCountPerLine = 0;
	/**
	 * 0 means no padding: BaseM then steps by the line's own length.
	 */
	private int lineStride = 0;
	private String filename1;
	private String filename2;
	private String filename3;
	private String filename4;
	private String multipleFiles = SINGLE_FILE;
	private String dataFormat = FORMAT_PACKED;
	private String alphaStartAddress = "";
	private int alphaLineStride = 0;

	public String getImageSource() { return imageSource; }
	public void setImageSource(String imageSource) { this.imageSource = imageSource; }
	public String getStartAddress() { return startAddress; }
	public void setStartAddress(String startAddress) { this.startAddress = startAddress; }
	public String getPage() { return page; }
	public void setPage(String page) { this.page = page; }
	/** @return the size in bits of one data word read */
	public int getReadAs() { return readAs; }
	/**
	 * BaseM reads readAs / 8 bytes a word, at least 1, and masks each word to readAs bits.
	 * Example: 12 gives 1-byte words holding 12-bit values.
	 */
	public void setReadAs(int readAs) { this.readAs = readAs; }
	public int getLineCount() { return lineCount; }
	public void setLineCount(int lineCount) { this.lineCount = lineCount; }
	public int getPixelCountPerLine() { return pixelCountPerLine; }
	public void setPixelCountPerLine(int pixelCountPerLine) { this.pixelCountPerLine = pixelCountPerLine; }
	/** @return the bytes from the start of a line to the start of the next */
	public int getLineStride() { return lineStride; }
	/**
	 * Example: 640 pixels of 16 bits padded to 1536 bytes give stride 1536, or 768 words a line in
	 * BaseM.
	 */
	public void setLineStride(int lineStride) { this.lineStride = lineStride; }
	public String getFilename1() { return filename1; }
	public void setFilename1(String filename1) { this.filename1 = filename1; }
	public String getFilename2() { return filename2; }
	public void setFilename2(String filename2) { this.filename2 = filename2; }
	public String getFilename3() { return filename3; }
	public void setFilename3(String filename3) { this.filename3 = filename3; }
	public String getFilename4() { return filename4; }
	public void setFilename4(String filename4) { this.filename4 = filename4; }
	public String getMultipleFiles() { return multipleFiles; }
	public void setMultipleFiles(String multipleFiles) { this.multipleFiles = multipleFiles; }
	public String getDataFormat() { return dataFormat; }
	public void setDataFormat(String dataFormat) { this.dataFormat = dataFormat; }
	/** @return the address of the alpha plane, "" for none */
	public String getAlphaStartAddress() { return alphaStartAddress; }
	public void setAlphaStartAddress(String alphaStartAddress) { this.alphaStartAddress = alphaStartAddress; }
	public int getAlphaLineStride() { return alphaLineStride; }
	/**
	 * Like lineStride, for the alpha plane.
	 */
	public void setAlphaLineStride(int alphaLineStride) { this.alphaLineStride = alphaLineStride; }
}
