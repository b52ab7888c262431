package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.web.IWebWidget;

/**
 * The definition of the web browser interface.
 *
 */
public interface IWebBrowser extends IControl
{
    // HTML widget toolkit name
    public final static String htmlToolkit = "html";

    // Dojo widget toolkit name
    public final static String dojoToolkit = "dojo";

    /**
     * Set the web browser URL.
     *
     * @param url The URL address that need to be set in the browser.
     *
     * @throws ScriptingException
     */
    public void setURL (String url) throws ScriptingException;

    /**
     * Get the web browser URL.
     *
     * @throws ScriptingException
     */
    public String getURL () throws ScriptingException;

    /**
     * Navigate back.
     *
     * @return boolean that represents if the user can back
     *
     * @throws ScriptingException
     */
    public boolean back () throws ScriptingException;

    /**
     * Check if the user can back navigate.
     *
     * @return boolean that represents if back is enabled.
     *
     * @throws ScriptingException
     */
    public boolean isBackEnabled () throws ScriptingException;

    /**
     * Navigate forward.
     *
     * @return boolean that represents if the user can go forward.
     *
     * @throws ScriptingException
     */
    public boolean forward () throws ScriptingException;

    /**
     * Check if the user can forward navigate.
     *
     * @return boolean that represents if forward is enabled.
     *
     * @throws ScriptingException
     */
    public boolean isForwardEnabled () throws ScriptingException;

    /**
     * Stop navigating.
     *
     * @throws ScriptingException
     */
    public void stop () throws ScriptingException;

    /**
     * Execute a JavaScript.
     *
     * @param script The JavaScript that need to be executed in the browser.
     *
     * @throws ScriptingException
     */
    public void execute (String script) throws ScriptingException;

    /**
     * Get the result of a JavaScript.
     *
     * @param script The JavaScript that need to be executed in the browser.
     *
     * @throws ScriptingException
     */
    public Object evaluate (String script) throws ScriptingException;

    /**
     * findWidget (auto detect widget toolkit type)
     *
     * Find a web browser widget.
     *
     * @param id The ID attribute of the element that need to be found.
     *
     * @return The IWebWidget interface of the element found.
     *
     * @throws ScriptingException
     */
    public IWebWidget findWidget (String id) throws ScriptingException;

    /**
     * findWidget
     *
     * Find a web browser widget.
     *
     * @param id The ID attribute of the element that need to be found.
     * @param toolkit The toolkit name.
     *
     * @return The IWebWidget interface of the element found.
     *
     * @throws ScriptingException
     */
    public IWebWidget findWidget (String id, String toolkit) throws ScriptingException;

    /**
     * findIFrameWidget (auto detect widget toolkit type)
     *
     * Find a embedded web browser widget in a IFrame.
     *
     * @param widgetId The ID attribute of the containing IFrame.
     * @param id The ID attribute of the element that we're looking for.
     *
     * @return IWebWidget interface of the element found.
     *
     * @throws ScriptingException
     */
    public IWebWidget findIFrameWidget (String widgetId, String id) throws ScriptingException;

    /**
     * findIFrameWidget
     *
     * Find a embedded web browser widget in a IFrame.
     *
     * @param widgetId The ID attribute of the containing IFrame.
     * @param id The ID attribute of the element that we're looking for.
     * @param toolkit The toolkit name.
     *
     * @return IWebWidget interface of the element found.
     *
     * @throws ScriptingException
     */
    public IWebWidget findIFrameWidget (String widgetId, String id, String toolkit) throws ScriptingException;

    /**
     * waitUntil (use the default toolkit)
     *
     * Wait until the condition is true.
     *
     * @param condition The condition string
     *
     * @throws ScriptingException
     */
    public void waitUntil (String condition) throws ScriptingException;

    /**
     * waitUntil
     *
     * Wait until the condition is true.
     *
     * @param condition The condition string
     * @param toolkit The toolkit name.
     *
     * @throws ScriptingException
     */
    public void waitUntil (String condition, String toolkit) throws ScriptingException;

    /**
     * waitUntilWidgetDoesNotExist
     *
     * Wait until the widget does not exist.
     *
     * @param id The ID attribute of the element that need to be found.
     * @param toolkit The toolkit name.
     *
     * @throws ScriptingException
     */
    public void waitUntilWidgetDoesNotExist(String id, String toolkit) throws ScriptingException;
}
