package com.ti.dvt.ui.views.core;

/**
 * A black and white image, one bit a pixel, the first pixel in the most significant bit.
 */
public class BitonalProp extends AbstractImageProp
{
}
