package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

/**
 * A view of memory the server offers a client (the memory as the CPU sees it, or the physical
 * memory behind the MMU), with the description the client shows for it.
 */
public class MemoryView {

	/**
	 * Fixed at construction; two instances may name the same view with different descriptions.
	 */
	private final EnumMemoryViews view;
	private final String description;

	public MemoryView(EnumMemoryViews view, String description) {
		this.view = view;
		this.description = description;
	}

	public EnumMemoryViews getView() {
		return view;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Pickers show the view by its description.
		return description;
	}
}
