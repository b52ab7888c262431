package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * TargetEventHandler refreshes the menu of a thread context when a target event occurs.
 */
public class TargetEventHandler implements IBooleanEventListener {
    // Context the menu belongs to
    ThreadDMContext dmc;
    /**
     * Set through addMenu from the UserScriptMenu constructor; until then events are ignored.
     */
    UserScriptMenu menu;

    /**
     *
     * @param dmc of menu item
     */
    protected TargetEventHandler(ThreadDMContext dmc) {
        this.dmc = dmc;
    }

    public void addMenu(UserScriptMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onEvent(boolean flag) {
        if (menu != null) {
            // getSession may return null once the session has ended, which would throw here.
            DsfSession session = DsfSession.getSession(dmc.getSessionId());
            // The menu refresh runs on the session executor, not on the thread that delivered the
            // event.
            session.getExecutor().execute(new SafeRunnable() {
                @Override
                protected void safeRun() throws Exception {
                    try {
                        // XPCOM failures during refresh are swallowed so one failed update does
                        // not break event delivery.
                        UserScriptManager.INSTANCE.updateMenu(dmc, true);
                    } catch (XPCOMException xpcome) {
                        // nothing to do here
                    }

                }
            });
        }
    }

}
