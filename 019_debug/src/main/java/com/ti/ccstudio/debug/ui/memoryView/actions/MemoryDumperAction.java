package com.ti.ccstudio.debug.ui.memoryView.actions;

/**
 * Memory dumper action.
 */
public abstract class MemoryDumperAction {
    /**
     * Fill memory action id.
     */
    public static final int FILL_MEMORY_ID = 3;

    /**
     * Save memory action id.
     */
    public static final int SAVE_MEMORY_ID = 2;
    /**
     * Load memory action id.
     */
    public static final int LOAD_MEMORY_ID = 1;

    /**
     * Load memory action memento prefix.
     */
    public static final String LOAD_MEMORY_PREFIX = "MemoryLoad";
    /**
     * Save memory action memento prefix.
     */
    public static final String SAVE_MEMORY_PREFIX = "MemorySave";

    /**
     * Fill memory action memento prefix.
     */
    public static final String FILL_MEMORY_PREFIX = "MemoryFill";
}
