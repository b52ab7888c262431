package com.ti.backplane.internal.bind;

/**
 * The writing end of a stream: records added to it go to the listeners that consume them.
 */
public class OutStreamValue extends StreamValue {
}
