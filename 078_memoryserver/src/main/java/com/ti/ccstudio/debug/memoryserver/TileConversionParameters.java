package com.ti.ccstudio.debug.memoryserver;

/**
 * How a tiled read lays memory out: the start address and the size of the tile in items.
 */
public class TileConversionParameters {

	private final long startAddress;
	/**
	 * Taken as given; nothing here checks that width or height is positive.
	 */
	private final int width;
	private final int height;

	public TileConversionParameters(long startAddress, int width, int height) {
		this.startAddress = startAddress;
		this.width = width;
		this.height = height;
	}

	public long getStartAddress() {
		return startAddress;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
