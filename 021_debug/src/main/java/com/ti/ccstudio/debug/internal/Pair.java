package com.ti.ccstudio.debug.internal;

/**
 * Two values kept together.
 */
public class Pair<A, B> {

	public final A fFirst;
	public final B fSecond;

	public Pair(A first, B second) {
		fFirst = first;
		fSecond = second;
	}

	/**
	 * A pair that sorts by its second value.
	 */
	public static class PairComparableSecond<A, B extends Comparable<B>> extends Pair<A, B>
			implements Comparable<PairComparableSecond<A, B>> {

		public PairComparableSecond(A first, B second) {
			super(first, second);
		}

		/**
		 * Orders by the second value only, so two pairs that compare equal may hold different
		 * first values; a null second value throws.
		 */
		public int compareTo(PairComparableSecond<A, B> other) {
			return fSecond.compareTo(other.fSecond);
		}
	}
}
