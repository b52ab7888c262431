package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.view.IEditor;

/**
 * This class represents a resource explorer editor in CCS. Resource explorer
 * editors helps to identify resources available in a given device. Resource
 * explorer can be opened using menu or new resource explorer button in the
 * Projects view.
 * 
 * <br><br><b>Resource Explorer URL: Time and Timeout</b><br> 
 * It is important to have some time delay between different Resource 
 * Explorer HTML page navigation URL requests.  Using the
 * {@link IResourceExplorer#waitUntilURLHasText(String)} method can eliminate
 * specifying any time delay.
 */
public interface IResourceExplorer extends IEditor {
    
    /**
     * Unique identifier associated with the resource explorer
     */
    public static final String ID = "com.ti.ccstudio.resource.explorer.editor.resourceExplorer";
    
    /**
     * Returns the package drop-down list control for the resource explorer
     * 
     * @return ITree                    Return the package drop-down list control or {@code null}.
     * @throws ScriptingException       If the function call fails.
     */
    public abstract ITree getControl() throws ScriptingException;
    
    /**
     * Returns the browser control for the resource explorer
     * 
     * @return IWebBrowser              Return browser control for this editor or {@code null}.
     * @throws ScriptingException       If the function call fails.
     */
    public abstract IWebBrowser getBrowserControl() throws ScriptingException;
    
    /**
     * Checks if home is enabled in resource explorer by checking its enabled state
     * 
     * @return boolean                  Returns {@code true} if enabled, {@code false} if not.
     * @throws ScriptingException       If the function call fails.
     * <p>
     * Resource Explorer home button and coordinates.
     * <p><img src="doc-files/resource_explorer_home_button.PNG">
     */
    public abstract boolean canGoHome() throws ScriptingException;
    
    /**
     * Clicks the home left button in the browser control to go to home location.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer home button and coordinates.
     * <p><img src="doc-files/resource_explorer_home_button.PNG">
     */
    public abstract void goHome() throws ScriptingException;
    
    /**
     * Checks if back is enabled in the resource explorer backward list by checking its enabled state.
     * 
     * @return boolean                  Returns {@code true} if enabled, {@code false} if not.
     * @throws ScriptingException       If the function call fails.
     * <p>
     * Resource Explorer backward button and coordinates.
     * <p><img src="doc-files/resource_explorer_backward_button.PNG">
     */
    public abstract boolean canGoBack() throws ScriptingException;

    /**
     * Clicks backward button in the browser control to go to previous location.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer backward button and coordinates.
     * <p><img src="doc-files/resource_explorer_backward_button.PNG">
     */
    public abstract void goBack() throws ScriptingException;

    /**
     * Checks if forward is enabled in the resource explorer forward list by checking its enabled state.
     * 
     * @return boolean                  Returns {@code true} if enabled, {@code false} if not.
     * @throws ScriptingException       If the function call fails.
     * <p>
     * Resource Explorer forward button and coordinates.
     * <p><img src="doc-files/resource_explorer_forward_button.PNG">
     */
    public abstract boolean canGoForward() throws ScriptingException;

    /**
     * Clicks forward button in the browser control to go to next location in history.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer forward button and coordinates.
     * <p><img src="doc-files/resource_explorer_forward_button.PNG">
     */
    public abstract void goForward() throws ScriptingException;

    /**
     * Checks if Stop button is enabled in resource explorer by checking its enabled state
     * 
     * @return boolean                  Returns {@code true} if enabled, {@code false} if not.
     * @throws ScriptingException       If the function call fails.
     * <p>
     * Resource Explorer Stop button and coordinates.
     * <p><img src="doc-files/resource_explorer_stop_button.PNG">
     */
    public abstract boolean canStop() throws ScriptingException;

    /**
     * Clicks 'Stop' button in the browser control to stop loading the current page.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer Stop button and coordinates.
     * <p><img src="doc-files/resource_explorer_stop_button.PNG">
     */
    public abstract void stop() throws ScriptingException;
    
    /**
     * Checks to see that a package can be selected.
     * 
     * @return boolean                  {@code true} if a package can be
     *                                  selected, {@code false} otherwise.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer package list and coordinates.
     * <p><img src="doc-files/resource_explorer_package_list.PNG">
     */
    public abstract boolean canSelectPackage() throws ScriptingException;
    
    /**
     * Selects a package by name from the drop-down list.
     * 
     * @param name                      The name of the package.
     *                                  <pre>
     *                                  Example: "C2000 Device Support";
     *                                  </pre>
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer package list and coordinates.
     * <p><img src="doc-files/resource_explorer_package_list.PNG">
     */
    public abstract void selectPackage(String name) throws ScriptingException;
    
    /**
     * Returns the selected package which is specified in the
     * Package combo box.
     * 
     * @return String                   The name of the selected package.
     *                                  <pre>
     *                                  Example: "C2000 Device Support";
     *                                  </pre>
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer package list and coordinates.
     * <p><img src="doc-files/resource_explorer_package_list.PNG">
     */  
    public abstract String getSelectedPackage() throws ScriptingException;
    
    /**
     * Returns the list of the packages available.
     * 
     * @return String[]                 Returns the list of the packages.
     *                                  <pre>
     *                                  Example: "C2000 Device Support";
     *                                  </pre>
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer package list and coordinates.
     * <p><img src="doc-files/resource_explorer_package_list.PNG">
     */
    public abstract String[] getPackages() throws ScriptingException;
    
    /**
     * Checks to see that a specific device can be selected.
     * 
     * @return boolean                  {@code true} if a device can be
     *                                  selected, {@code false} otherwise.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer device list and coordinates.
     * <p><img src="doc-files/resource_explorer_device_list.PNG">
     */
    public abstract boolean canSelectDevice() throws ScriptingException;
    
    /**
     * Selects a specific device.
     * 
     * @param name                      The name of a device.  For example:<br>
     *                                  <pre>
     *                                  "CC3200 Device";
     *                                  </pre>
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer device list and coordinates.
     * <p><img src="doc-files/resource_explorer_device_list.PNG">
     */
    public abstract void selectDevice(String name) throws ScriptingException;
    
    /**
     * Returns the selected device name.
     * 
     * @return String                   The name of the selected device.
     *                                  <pre>
     *                                  Example: "CC3200 Device";
     *                                  </pre>
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer device list and coordinates.
     * <p><img src="doc-files/resource_explorer_device_list.PNG">
     */
    public abstract String getSelectedDevice() throws ScriptingException;
    
    /**
     * Returns the list of the devices available.
     * 
     * @return String[]                 An array of devices available.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer device list and coordinates.
     * <p><img src="doc-files/resource_explorer_device_list.PNG">
     */
    public abstract String[] getDevices() throws ScriptingException;
    
    /**
     * Checks to see that a specific topic can be selected.
     * 
     * @return boolean                  {@code true} if a topic can be
     *                                  selected, {@code false} otherwise.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer topic list and coordinates.
     * <p><img src="doc-files/resource_explorer_topic_list.PNG">
     */
    public abstract boolean canSelectTopic() throws ScriptingException;
    
    /**
     * Selects a specific topic.
     * 
     * @param name                      The name of a topic.  For example:<br>
     *                                  <pre>
     *                                  "Debug Resources";
     *                                  </pre>
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer topic list and coordinates.
     * <p><img src="doc-files/resource_explorer_topic_list.PNG">
     */
    public abstract void selectTopic(String name) throws ScriptingException;
    
    /**
     * Returns the selected topic name.
     * 
     * @return String                   The name of the selected topic.
     *                                  <pre>
     *                                  Example: "Debug Resources";
     *                                  </pre>
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer topic list and coordinates.
     * <p><img src="doc-files/resource_explorer_topic_list.PNG">
     */
    public abstract String getSelectedTopic() throws ScriptingException;
    
    /**
     * Returns the list of the topics available.
     * 
     * @return String[]                 An array of topics available.
     * 
     * @throws ScriptingException       If the function call fails
     * <p>
     * Resource Explorer topic list and coordinates.
     * <p><img src="doc-files/resource_explorer_topic_list.PNG">
     */
    public abstract String[] getTopics() throws ScriptingException;
    
    /**
     * Sets a filter in the Filter Text Box.  
     * 
     * @param filter                    The name to use to apply a filtered text
     *                                  to the document list. 
     * @throws ScriptingException       If the function call fails.
     * <p>
     * Resource Explorer filter text box and coordinates.
     * <p><img src="doc-files/resource_explorer_filter_text_box.PNG">
     */
    public abstract void setFilterText(String filter) throws ScriptingException;
    
    /**
     * Returns the filter text box information. 
     * @return String                   The name of the filter text from
     *                                  the Filter Text Box.
     * @throws ScriptingException       If the function call fails.
     * <p>
     * Resource Explorer filter text box and coordinates.
     * <p><img src="doc-files/resource_explorer_filter_text_box.PNG">
     */
    public abstract String getFilterText() throws ScriptingException;
    
    /**
     * Selects a node in the browser control based on text in the node.
     * 
     * @param text                      The name of a text node to select. For
     *                                  example: {@code selectNode("GPIO");}
     * 
     * 
     * @throws ScriptingException       If the node cannot be selected.
     */
    public abstract void selectNode(String text) throws ScriptingException;
    
    /**
     * Sets the URL of the browser control
     * 
     * @param url                       The URL of the page to open
     * @throws ScriptingException       If the function call fails
     */
    public abstract void setURL(String url) throws ScriptingException;
    
    /**
     * Returns the URL of this page - the web page url. 
     * 
     * @return Returns the current url in the browser.
     * 
     * @throws ScriptingException    If you do not get the current web page url. 
     */
    public abstract String getURL() throws ScriptingException;
    
    /**
     * Returns the url history of URLs visited
     * 
     * @return String[]                 An array of URLs visited in order.
     * @throws ScriptingException       If the function call fails.
     * <p>
     * Resource Explorer backward button and coordinates.
     * <p><img src="doc-files/resource_explorer_backward_button.PNG">
     * <p>
     * Resource Explorer forward button and coordinates.
     * <p><img src="doc-files/resource_explorer_forward_button.PNG">
     */
    public abstract String[] getURLHistory() throws ScriptingException;
    
    /**
     * Selects a url from the history using an index.
     * 
     * @param index                      The index of the context menu item to select. 
     * @throws ScriptingException        The exception is thrown when the item
     *                                   is not selected.
     * <p>
     * Resource Explorer backward button and coordinates.
     * <p><img src="doc-files/resource_explorer_backward_button.PNG">
     * <p>  
     * And its context menu.
     * <p><img src="doc-files/resource_explorer_backward_button_context_menu.PNG">
     * <p>
     * Resource Explorer forward button and coordinates.
     * <p><img src="doc-files/resource_explorer_forward_button.PNG">
     * <p>
     * And its context menu.
     * <p><img src="doc-files/resource_explorer_forward_button_context_menu.PNG">
     */
    public abstract void selectURLHistory(int index) throws ScriptingException;
    
    /**
     * Method to wait until the specified text is present in the browser.
     * <p><b>Browser document</b><p>
     * The Resource Explorer editor embeds a browser. This browser is
     * displaying an HTML document.  Thus, when this method is used you must
     * specify the HTML source text.
     * <p><b>Simple example</b></p>
     * Here you wait until the word 'html' is found in the HTML source code.  
     * Basically, you wait until the page is finished loading.
     * <pre>
     * waitUntilURLHasText("html");
     * </pre>
     * @param textInHTMLSource Text in HTML source.
     * @throws ScriptingException If the text is not found before the method times out.
     */
    public abstract void waitUntilURLHasText(String textInHTMLSource) throws ScriptingException ;   
}
