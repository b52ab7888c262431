package com.ti.ccstudio.scripting.ui.control;

/**
 * The definition of the link interface.
 *
 */
public interface ILink extends IControl
{
}
