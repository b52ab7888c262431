package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * How a tiled memory read arranges the items it reads.
 */
public enum EnumTileConversionType {
	/**
	 * A tile is 4 items wide, so a row of 8 items holds two tiles.
	 */
	TILE_4_X_4("4 x 4", 4); //$NON-NLS-1$

	/** The name shown to the user */
	public final String DisplayString;

	/** The width of a tile in items: a row of tiled data holds whole tiles */
	public final int TileWidth;

	private EnumTileConversionType(String displayString, int tileWidth) {
		DisplayString = displayString;
		TileWidth = tileWidth;
	}
}
