package com.ti.ccstudio.scripting.ui.control;

/**
 * The definition of the label interface.
 *
 */
public interface ILabel extends IControl
{
}
