package com.ti.ccstudio.scripting.ui.internal;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Provides methods that execute commands on widgets once they are accessible to the user.
 */
public class CommandExecutor
{

    /**
     * Protected to ensure that this class is not instantiable. Everything is provided as static
     * methods.
     */
    protected CommandExecutor()
    {
    }

    /**
     * Selects an item, which means toggling the selection state of tool items, menu items and
     * buttons, then firing a selection event.
     * 
     * @param widget the widget to select
     * @throws ScriptingException if the command cannot be run on the widget
     */
    public static void executeSelectCommand(final Widget widget) throws ScriptingException
    {
        // Passing -1 leaves the detail field of the selection event at its default value.
        executeSelectCommand(widget, -1);
    }

    /**
     * Selects an item, which means toggling the selection state of tool items, menu items and
     * buttons, then firing a selection event.
     * 
     * @param widget the widget to select
     * @param detail the detail of the selection event, or -1 to leave it unset
     * @throws ScriptingException if the command cannot be run on the widget
     */
    public static void executeSelectCommand(final Widget widget, final int detail)
            throws ScriptingException
    {
        // The body runs on the display thread only after ShellUtils reports the widget as
        // accessible to the user. Any exception it throws is handled by SafeRunnable rather than
        // escaping to the caller.
        SafeRunnable r = new SafeRunnable()
        {

            @Override
            protected void safeRun() throws Exception
            {
                // ToolItem and MenuItem are toggled first, then Button is checked in a separate
                // test. A widget of any other type gets no state change, but it still receives the
                // selection event.
                if (widget instanceof ToolItem)
                {
                    ToolItem toolItem = (ToolItem)widget;
                    boolean selected = toolItem.getSelection();
                    toolItem.setSelection(!selected);
                }
                else if (widget instanceof MenuItem)
                {
                    MenuItem menuItem = (MenuItem)widget;
                    boolean selected = menuItem.getSelection();
                    menuItem.setSelection(!selected);
                }

                // Checking a push button's selection flips no visible state, so only check, radio
                // and toggle buttons show a change.
                if (widget instanceof Button)
                {
                    Button buttonItem = (Button)widget;
                    boolean selected = buttonItem.getSelection();
                    buttonItem.setSelection(!selected);
                }

                Event event = new Event();
                event.type = SWT.Selection;
                event.display = widget.getDisplay();
                event.widget = widget;

                // -1 is the marker for "unset", so a caller can never send a detail value of -1.
                if (detail != -1)
                {
                    event.detail = detail;
                }

                // Listeners are notified synchronously. Draining the queue afterwards lets any
                // work they posted finish before control returns to the script.
                widget.notifyListeners(event.type, event);
                processDisplayEvents(event.display);
            }

        };

        ShellUtils.waitAndRunWhenUserAccessible(widget, r);
    }

    /**
     * Sets the text property of a text control.
     * 
     * @param widget the widget to set the text on
     * @param text the text to set
     * @throws ScriptingException if the command cannot be run on the widget
     */
    public static void executeSetTextCommand(final Widget widget, final String text)
            throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {

            @Override
            protected void safeRun() throws Exception
            {
                // If the widget is of none of these types, no text is set, but both events are
                // still sent.
                if (widget instanceof Text)
                {
                    ((Text)widget).setText(text);
                }
                else if (widget instanceof Combo)
                {
                    ((Combo)widget).setText(text);
                }
                else if (widget instanceof CCombo)
                {
                    ((CCombo)widget).setText(text);
                }
                else if (widget instanceof StyledText)
                {
                    ((StyledText)widget).setText(text);
                }

                // A single Event object is used for both notifications. Only its type changes
                // between them, so anything a Selection listener writes into it is also seen by
                // the Modify listeners.
                Event event = new Event();
                event.display = widget.getDisplay();
                event.widget = widget;
                event.type = SWT.Selection;
                widget.notifyListeners(event.type, event);
                processDisplayEvents(event.display);

                // Modify is sent after Selection. Code that depends on this ordering would be
                // affected if the two were swapped.
                event.type = SWT.Modify;
                widget.notifyListeners(event.type, event);
                processDisplayEvents(event.display);
            }

        };

        ShellUtils.waitAndRunWhenUserAccessible(widget, r);
    }

    /**
     * Sends a low-level event to a widget.
     * 
     * @param widget the widget to send the event to
     * @param type one of the event constants defined in <code>SWT</code>
     * @param detail the detail of the event
     * @param keyCode the key code of the event
     * @throws ScriptingException if the command cannot be run on the widget
     */
    public static void executeEventCommand(final Widget widget, final int type, final int detail,
            final int keyCode) throws ScriptingException
    {
        executeEventCommand(widget, type, detail, keyCode, true);
    }

    /**
     * Sends a low-level event to a widget.
     * 
     * @param widget the widget to send the event to
     * @param type one of the event constants defined in <code>SWT</code>
     * @param detail the detail of the event
     * @param keyCode the key code of the event
     * @param wait true to process displayed events, false otherwise.
     * @throws ScriptingException if the command cannot be run on the widget
     */
    public static void executeEventCommand(final Widget widget, final int type, final int detail,
            final int keyCode, final boolean wait) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {

            @Override
            protected void safeRun() throws Exception
            {
                Event event = new Event();
                event.display = widget.getDisplay();
                event.widget = widget;
                event.type = type;
                event.detail = detail;
                event.keyCode = keyCode;
                widget.notifyListeners(event.type, event);

                // When wait is false, the caller has to drain the display queue itself if it needs
                // the listeners' follow-up work done.
                if (wait)
                {
                    processDisplayEvents(event.display);
                }
            }

        };

        ShellUtils.waitAndRunWhenUserAccessible(widget, r);
    }

    /**
     * Sends a low-level event to a widget.
     * 
     * @param widget the widget to send the event to
     * @param event an object containing the event information.
     * @throws ScriptingException if the command cannot be run on the widget
     */
    public static void executeEventCommand(final Widget widget, final Event event)
            throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {

            @Override
            protected void safeRun() throws Exception
            {
                // The caller must fill in event.display. processDisplayEvents dereferences it, so
                // a null display fails here.
                widget.notifyListeners(event.type, event);
                processDisplayEvents(event.display);
            }
        };

        ShellUtils.waitAndRunWhenUserAccessible(widget, r);
    }

    /**
     * Processes all pending events for the given display.
     * 
     * @param display the display to process the events
     */
    public static void processDisplayEvents(Display display)
    {
        // readAndDispatch returns false once the queue is empty, so this loop handles only the
        // events already pending and does not block.
        while (display.readAndDispatch())
            ;
    }

}
