/*
 * Holds two values fixed at construction, such as the minimum and maximum of an allowed range.
 */
package com.ti.dvt.control.engine.types.properties.util;

/**
 * Two values kept together.
 */
public class Pair<A, B>
{
	private final A first;
	private final B second;

	public Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	public A getFirst()
	{
		return first;
	}

	public B getSecond()
	{
		return second;
	}
}
