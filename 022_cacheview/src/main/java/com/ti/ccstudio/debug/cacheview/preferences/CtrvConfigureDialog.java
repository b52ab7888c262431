/*
 * Declares an empty class with no fields or methods.
 */
package com.ti.ccstudio.debug.cacheview.preferences;

public class CtrvConfigureDialog
{
}
