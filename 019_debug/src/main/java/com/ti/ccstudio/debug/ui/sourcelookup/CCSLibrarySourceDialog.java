/*
 * Declares an empty class with no fields or methods.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

public class CCSLibrarySourceDialog
{
}
