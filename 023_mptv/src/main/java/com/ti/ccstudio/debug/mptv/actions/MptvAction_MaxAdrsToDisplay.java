/*
 * Declares an empty class with no members or behaviour.
 */
package com.ti.ccstudio.debug.mptv.actions;

public class MptvAction_MaxAdrsToDisplay
{
}
