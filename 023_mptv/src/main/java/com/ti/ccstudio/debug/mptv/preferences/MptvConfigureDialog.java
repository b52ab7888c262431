/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ti.ccstudio.debug.mptv.preferences;

public class MptvConfigureDialog {
}
