package com.ti.ccstudio.project.ui.internal.properties.temp;

/**
 * Interface for enumerated options.
 * <p>
 * This interface provides a way to set/get the currently selected option.
 * </p>
 */
public interface IEnumeratedOption
{
    /**
     * Set the displayed options for this widget.
     * 
     * @param options The possible list of options
     */
    public void setOptions(String[] options);

    /**
     * Get the currently selected option.
     * 
     * @return The currently selected option.
     */
    public String getSelection();
    public void setToolTip(String tooltip);
}
