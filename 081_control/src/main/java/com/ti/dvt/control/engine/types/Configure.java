package com.ti.dvt.control.engine.types;

/**
 * The configuration group of an activity: the widgets that set it up.
 */
public class Configure extends Status
{
}
