package com.ti.util.math;

/**
 * Discrete Fourier transforms of sample frames. Frames whose length is a power of two use the
 * radix-2 algorithm, other lengths the direct sum.
 */
public class FFT
{
	/**
	 * Transforms, in place, the complex frame (real, imaginary).
	 */
	public static void forwardTransform(double[] real, double[] imaginary)
	{
		int n = real.length;
		if (imaginary.length != n)
			throw new IllegalArgumentException("Real and imaginary parts differ in length");
		// A frame of 0 or 1 samples is its own transform.
		if (n < 2)
			return;
		// n & (n - 1) clears the lowest set bit, so it is zero only for powers of two: 8 & 7 = 0,
		// 6 & 5 = 4.
		if ((n & (n - 1)) == 0)
			radix2(real, imaginary);
		else
			direct(real, imaginary);
	}

	/**
	 * Replaces a real frame by the magnitudes of its transform.
	 * @param inDecibels true for 20*log10 of the magnitude
	 */
	public static void fftMagnitude(double[] real, boolean inDecibels)
	{
		// A real frame's imaginary part starts at zero. The transform is not scaled: a frame of n
		// ones gives n at index 0.
		fftMagnitude(real, new double[real.length], inDecibels);
	}

	/**
	 * Replaces the real part of a complex frame by the magnitudes of its transform; the
	 * imaginary part is left holding the transform's imaginary part.
	 * @param inDecibels true for 20*log10 of the magnitude
	 */
	public static void fftMagnitude(double[] real, double[] imaginary, boolean inDecibels)
	{
		forwardTransform(real, imaginary);
		for (int i = 0; i < real.length; i++)
			real[i] = magnitude(real[i], imaginary[i], inDecibels);
	}

	/**
	 * Converts the first n complex values to magnitude and phase (radians).
	 * @param inDecibels true for 20*log10 of the magnitude
	 */
	public static void complexToPolarTransform(double[] real, double[] imaginary, int n, double[] magnitude, double[] phase, boolean inDecibels)
	{
		for (int i = 0; i < n; i++)
		{
			magnitude[i] = magnitude(real[i], imaginary[i], inDecibels);
			phase[i] = Math.atan2(imaginary[i], real[i]);
		}
	}

	private static double magnitude(double re, double im, boolean inDecibels)
	{
		double m = Math.hypot(re, im);
		// A zero magnitude gives negative infinity in decibels.
		return inDecibels ? 20 * Math.log10(m) : m;
	}

	private static void radix2(double[] re, double[] im)
	{
		int n = re.length;
		// Bit-reversal reorder: j is i with its bits reversed, and each pair is swapped once (i <
		// j). For n = 8, 1 (001) swaps with 4 (100) and 3 (011) with 6 (110).
		for (int i = 1, j = 0; i < n; i++)
		{
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j)
			{
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		// Butterfly stages of span 2, 4, ..., n, with twiddle factor e^(-2πi/len).
		for (int len = 2; len <= n; len <<= 1)
		{
			double angle = -2 * Math.PI / len;
			double wRe = Math.cos(angle), wIm = Math.sin(angle);
			for (int i = 0; i < n; i += len)
			{
				double curRe = 1, curIm = 0;
				for (int k = 0; k < len / 2; k++)
				{
					int a = i + k, b = i + k + len / 2;
					double tRe = re[b] * curRe - im[b] * curIm;
					double tIm = re[b] * curIm + im[b] * curRe;
					re[b] = re[a] - tRe;
					im[b] = im[a] - tIm;
					re[a] += tRe;
					im[a] += tIm;
					// The twiddle advances by one complex multiplication rather than a cos and sin
					// per k.
					double nRe = curRe * wRe - curIm * wIm;
					curIm = curRe * wIm + curIm * wRe;
					curRe = nRe;
				}
			}
		}
	}

	private static void direct(double[] re, double[] im)
	{
		int n = re.length;
		// Each output sums every input, so results go to separate arrays before being copied back;
		// O(n²).
		double[] outRe = new double[n], outIm = new double[n];
		for (int k = 0; k < n; k++)
		{
			for (int t = 0; t < n; t++)
			{
				double angle = -2 * Math.PI * t * k / n;
				outRe[k] += re[t] * Math.cos(angle) - im[t] * Math.sin(angle);
				outIm[k] += re[t] * Math.sin(angle) + im[t] * Math.cos(angle);
			}
		}
		System.arraycopy(outRe, 0, re, 0, n);
		System.arraycopy(outIm, 0, im, 0, n);
	}
}
