package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * This interface allows the implementing class to override retrieving text from
 * previous objects. This is needed in the following situation:
 * 
 * Let's say we pull text from file1 and output it to fileviewer1. Inside
 * fileViewer1 we have a replace-key workspaceDir which we then replace
 * with /proj1/. Now, if we have another widget that wants to retrieve text
 * from fileViewer1, then it will get "/proj1/" instead of "workspaceDir". 
 * By implementing this interface and using overrideTextWidget() in
 * WidgetCreation, the implementing class will specify which variable to
 * retrieve.
 */
public interface IGetTextOverride {
	/**
	 * Returns the text to hand out for the widget with the given user-defined ID, in place of that
	 * widget's current displayed text.
	 */
	public String getText(String id);
}
