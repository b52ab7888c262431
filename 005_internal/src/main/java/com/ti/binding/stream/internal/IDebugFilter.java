/*
 * An enum with two constants, NEW_RECORD and LIFECYCLE, and nothing else.
 */
package com.ti.binding.stream.internal;

public enum IDebugFilter {
    NEW_RECORD, LIFECYCLE,
}
