/*
 * Declares a public class with no fields, constants or methods.
 */
package com.ti.ccstudio.debug.ui.memoryView.preferences;

public class MemoryRenderingPreferenceConstants {
}
