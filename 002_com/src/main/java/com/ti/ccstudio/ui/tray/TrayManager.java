/*
 * Keeps one application-wide system tray icon and an information balloon. start schedules creation
 * of a hidden shell and the balloon; where the platform offers a tray, it also creates a tray item
 * with a context menu of two preference toggles and an exit action. It then registers a workbench
 * listener that disposes the tray item before shutdown. showInfo and hideInfo post their work to
 * the same display queue, so start must be called before them for balloonInfo to exist when their
 * runnables run.
 */
package com.ti.ccstudio.ui.tray;

import com.ti.ccstudio.ui.CCStudioUIImages;
import com.ti.ccstudio.ui.CCStudioUIMessages;
import com.ti.ccstudio.ui.CCStudioUIPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This manage the Eclipse system tray icon and associated balloon message.
 * On OSs without a system tray this class instead positions the balloon
 * near the bottom of a new shell, offset to the right.
 */
public class TrayManager {

    /**
     * The single shared instance; the private constructor prevents any other.
     */
    public static final TrayManager INSTANCE = new TrayManager();

    /**
     * Stays null when the display has no system tray; preShutdown checks for this.
     */
    private TrayItem trayItem;
    private ToolTip balloonInfo;

    /** This is the balloon tooltip selection listener, if any. */
    private SelectionListener balloonSelectionListener;


    /**
     * Registers itself with the workbench in its constructor, which is why start can create it
     * without keeping a reference.
     */
    private class WorkbenchListener implements IWorkbenchListener {
        public WorkbenchListener(IWorkbench workbench) {
            workbench.addWorkbenchListener(this);
        }

        public void postShutdown(IWorkbench workbench) {

        }

        /**
         * Hides and disposes the tray item before the workbench shuts down so the icon does not
         * remain in the tray. Returning true never vetoes the shutdown.
         */
        public boolean preShutdown(IWorkbench workbench, boolean forced)
        {
            if(trayItem != null && !trayItem.isDisposed())
            {
                trayItem.setVisible(false);
                trayItem.dispose();
            }
            return true;
        }
    }

    private TrayManager() {

    }


    public void start()
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();

        // Runs asynchronously on the UI thread because SWT widgets must be created there.
        // Runnables queued with asyncExec run in order, so this setup precedes any showInfo queued
        // after start.
        workbench.getDisplay().asyncExec(new Runnable() {

            public void run()
            {
                initTrayItem(workbench);
                new WorkbenchListener(workbench);
            }
        });
    }

    private void initTrayItem(final IWorkbench workbench)
    {
        // A fresh top-level shell parents the balloon and the menu, independent of any workbench
        // window.
        final Shell shell = new Shell();

        balloonInfo = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);

        Tray tray = workbench.getDisplay().getSystemTray();
        if(tray != null)
        {
            trayItem = new TrayItem(tray, SWT.NONE);
            trayItem.setImage(CCStudioUIImages.getImage("IMG_OBJ_APP"));
            trayItem.setToolTipText(CCStudioUIMessages.CCStudio_appName);
            trayItem.setToolTip(balloonInfo);

            final Menu menu = new Menu(shell, SWT.POP_UP);

            // MenuDetect fires on the platform's context-menu gesture on the tray icon, such as a
            // right-click.
            trayItem.addListener(SWT.MenuDetect, new Listener() {
                public void handleEvent(Event event) {
                    menu.setVisible(true);
                }
            });


            MenuItem fmi;
            MenuItem showJVMmi;

            MenuItem mi = new MenuItem(menu, SWT.CHECK);
            mi.setText(CCStudioUIMessages.TrayManager_action_showInactiveWindowMessages);
            mi.setSelection(CCStudioUIPreferences.getShowInactiveWindowMessages());
            // mi is reassigned for each menu item, so each listener reads its checkbox through a
            // separate variable that keeps pointing at its own item.
            fmi = mi;
            mi.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {

                }

                public void widgetSelected(SelectionEvent e) {
                    CCStudioUIPreferences.setShowInactiveWindowMessages(fmi.getSelection());
                }
            });

            mi = new MenuItem(menu, SWT.CHECK);
            mi.setText(CCStudioUIMessages.TrayManager_action_showJVMHeapWarning);
            mi.setSelection(CCStudioUIPreferences.getShowJVMHeapWarning());
            showJVMmi = mi;
            mi.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {

                 }

                 public void widgetSelected(SelectionEvent e) {
                     CCStudioUIPreferences.setShowJVMHeapWarning(showJVMmi.getSelection());
                  }
            });

            new MenuItem (menu, SWT.SEPARATOR);

            mi = new MenuItem(menu, SWT.PUSH);
            mi.setText(CCStudioUIMessages.TrayManager_action_terminateAllAndExit);
            mi.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {

                 }

                 public void widgetSelected(SelectionEvent e) {
                     // Closing the workbench triggers preShutdown, which disposes the tray item.
                     PlatformUI.getWorkbench().close();
                  }
              });

            trayItem.setVisible(true);
        }
        else
        {
            Rectangle r = shell.getBounds();

            // Places the balloon under the shell's bottom edge, one tenth of its width in from the
            // right. For bounds x=0, y=0, width=1000, height=500 that gives (900, 500).
            int x = r.x + r.width - (r.width/10);
            int y = r.y + r.height;

            balloonInfo.setLocation(x, y);
        }
    }

    /**
     * Show balloon information.
     *
     * @param title
     *            is the balloon title.
     * @param message
     *            is the balloon text.
     * @param autoHide
     *            is true to make the balloon automatically hide.
     * @param originatingWindow
     *            is the window to originate the balloon. If the user's
     *            preference is to not display these notifications, the
     *            balloon is not shown unless originating window is the
     *            current window.
     * @param listener
     *            is the balloon selection listener, or null for none.
     */
    public void showInfo(final String title, final String message,
            final boolean autoHide, final IWorkbenchWindow originatingWindow,
            final SelectionListener listener)
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        Display display = workbench.getDisplay();

        display.asyncExec(new Runnable() {
            public void run()
            {
                // With the preference off, a balloon tied to a window is dropped unless that
                // window is the active one. A null originatingWindow always shows the balloon.
                if (originatingWindow != null
                        && !CCStudioUIPreferences.getShowInactiveWindowMessages())
                {
                    if (originatingWindow != workbench.getActiveWorkbenchWindow())
                    {
                        return;
                    }
                }

                balloonInfo.setText(title);
                balloonInfo.setMessage(message);
                balloonInfo.setAutoHide(autoHide);

                // At most one caller listener is attached at a time: the previous one is removed
                // before the new one is added, and passing null leaves none.
                if (balloonSelectionListener != null)
                {
                    balloonInfo.removeSelectionListener(balloonSelectionListener);
                }
                balloonSelectionListener = listener;
                if (balloonSelectionListener != null)
                {
                    balloonInfo.addSelectionListener(balloonSelectionListener);
                }

                balloonInfo.setVisible(true);
            }
        });
    }


    /**
     * Hide any balloon information.
     */
    public void hideInfo()
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        Display display = workbench.getDisplay();

        display.asyncExec(new Runnable()
          {
            public void run()
            {
                // Only hides the balloon; its text and listener stay in place until the next
                // showInfo.
                balloonInfo.setVisible(false);
            }});
    }
}
