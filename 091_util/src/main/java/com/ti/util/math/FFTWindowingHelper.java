package com.ti.util.math;

/**
 * Window functions applied to a frame of samples before a Fourier transform.
 */
public class FFTWindowingHelper
{
	public enum WindowFunction
	{
		RECTANGULAR, HANNING, HAMMING, BLACKMAN, TRIANGULAR
	}

	/**
	 * Multiplies the samples, in place, by the window.
	 */
	public static void applyWindow(WindowFunction window, double[] samples)
	{
		int n = samples.length;
		// With no window, the rectangular window or fewer than 2 samples, the samples stay
		// unchanged; n < 2 would also divide by zero below.
		if (window == null || window == WindowFunction.RECTANGULAR || n < 2)
			return;
		for (int i = 0; i < n; i++)
		{
			// x runs from 0 to 1 inclusive, so both ends are window edges: Hanning gives 0 there
			// and Hamming 0.08.
			double x = (double) i / (n - 1);
			double w;
			switch (window)
			{
				case HANNING:
					w = 0.5 - 0.5 * Math.cos(2 * Math.PI * x);
					break;
				case HAMMING:
					w = 0.54 - 0.46 * Math.cos(2 * Math.PI * x);
					break;
				case BLACKMAN:
					w = 0.42 - 0.5 * Math.cos(2 * Math.PI * x) + 0.08 * Math.cos(4 * Math.PI * x);
					break;
				case TRIANGULAR:
					w = 1.0 - Math.abs(2 * x - 1.0);
					break;
				default:
					w = 1.0;
			}
			samples[i] *= w;
		}
	}
}
