package com.ti.dvt.control.engine.types;

/**
 * One control of an activity's configuration or status area (a button, a field), by its text.
 */
public class ConfigWidget
{
	/**
	 * The label the control shows; null until set.
	 */
	private String text;

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
