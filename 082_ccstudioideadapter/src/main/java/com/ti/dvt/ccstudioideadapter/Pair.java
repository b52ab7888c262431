/*
 * Holds two public, mutable values. The nested subclass orders pairs by their second value alone,
 * so two pairs with equal second values compare as equal whatever their first values are.
 */
package com.ti.dvt.ccstudioideadapter;

/**
 * Two values kept together.
 */
public class Pair<A, B>
{
	public A fFirst;
	public B fSecond;

	public Pair(A first, B second)
	{
		fFirst = first;
		fSecond = second;
	}

	/**
	 * A pair ordered by its second value.
	 */
	@SuppressWarnings("rawtypes")
	public static class PairComparableSecond<A, B extends Comparable> extends Pair<A, B> implements Comparable<Pair<A, B>>
	{
		public PairComparableSecond(A first, B second)
		{
			super(first, second);
		}

		@SuppressWarnings("unchecked")
		public int compareTo(Pair<A, B> o)
		{
			return fSecond.compareTo(o.fSecond);
		}
	}
}
