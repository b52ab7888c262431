/*
 * Turns a thread's console streams into DSF events. The constructor registers three listeners on
 * the thread's IDspUser, for stdout, stderr and stdin, and each one dispatches a TargetIOEvent
 * tagged with the stream name and the task's name. dispose finds the same user again through the
 * first parent and unregisters the listeners.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.service.events.TargetIOEvent;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.dialogs.IStdInDialog;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;

public class TargetIO extends AbstractCCSDMContext implements IRunControl.IContainerDMContext {
  IStringEventListener stdoutListener;
  IStringEventListener stderrListener;
  IObjectEventListener<IStdInDialog> stdinListener;

  String shortname = null;

  @SuppressWarnings("nls")
  public TargetIO(ThreadDMContext thread) {
    // The id is the thread's id plus "_TargetIO", and the thread is the only parent, which dispose
    // relies on to find the user again.
    super(thread.getSessionId(), thread.getId() + "_TargetIO", new IDMContext[] { thread });
    shortname = thread.getTask().getName();
    // With a null user no listener is registered and all three fields stay null, so dispose later
    // has nothing to remove.
    addConsoleListeners(thread);
  }

  public void dispose() {
    IDMContext[] parents = getParents();
    IDspUser user;

    // dispose stops early if the parent is missing, is not a ThreadDMContext, or has no user; the
    // listeners then stay registered and the fields keep their values.
    if (parents == null || parents.length < 1) {
      return;
    }
    if(!(parents[0] instanceof ThreadDMContext)) {
      return;
    }
    user = ((ThreadDMContext)parents[0]).getUser();
    if (user == null) {
      return;
    }

    // Each field is set to null after its listener is removed, so a second dispose call skips it.
    if (stdoutListener != null) {
      user.onStdOut().removeIStringEventListener(stdoutListener);
      stdoutListener = null;
    }
    if (stderrListener != null) {
      user.onStdErr().removeIStringEventListener(stderrListener);
      stderrListener = null;
    }
    if (stdinListener != null) {
      user.onStdIn().removeIObjectEventListener(stdinListener);
      stdinListener = null;
    }
  }

  private void addConsoleListeners(ThreadDMContext thread) {
    if (thread == null) {
      return;
    }

    IDspUser user = thread.getUser();
    if (user == null) {
      return;
    }
    stdoutListener = new IStringEventListener() {
      @SuppressWarnings("synthetic-access")
      public void onEvent(String data) {
        fireConsoleOutput(data, "stdout"); //$NON-NLS-1$
      }
    };
    stderrListener = new IStringEventListener() {
      @SuppressWarnings("synthetic-access")
      public void onEvent(String data) {
        fireConsoleOutput(data, "stderr"); //$NON-NLS-1$
      }
    };
    stdinListener = new IObjectEventListener<IStdInDialog>() {
      @Override
      @SuppressWarnings("synthetic-access")
      public void onEvent(IStdInDialog inch) {

        // The dialog is marked as displayed before the event goes out, and the event carries the
        // dialog object itself instead of text.
        inch.setDisplayed();

        dispatchEvent(new TargetIOEvent(TargetIO.this, "stdin", inch, shortname), null); //$NON-NLS-1$
      }
    };
    user.onStdOut().addIStringEventListener(stdoutListener);
    user.onStdErr().addIStringEventListener(stderrListener);
    user.onStdIn().addIObjectEventListener(stdinListener);
  }

  /**
   * The stream is "stdout" or "stderr", passed in by the matching listener.
   */
  @SuppressWarnings("nls")
  void fireConsoleOutput(String text, String stream) {
    dispatchEvent(new TargetIOEvent(this, stream, text, shortname), null);
  }
}
