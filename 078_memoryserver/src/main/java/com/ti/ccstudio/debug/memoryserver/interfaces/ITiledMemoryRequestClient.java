package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;

/**
 * A client told when its tiled memory request has completed: the descriptor's values are the
 * tile's items, row after row.
 */
public interface ITiledMemoryRequestClient {

	/**
	 * The tile parameters tell the client how the descriptor's items are laid out.
	 */
	void onTiledMemoryRequestCompleteHandler(MemoryRequestDescriptor memoryRequestDescriptor,
			TileConversionParameters tileConversionParams);
}
