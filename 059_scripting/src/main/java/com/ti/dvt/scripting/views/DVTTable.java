package com.ti.dvt.scripting.views;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.impl.Table;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.ui.PlatformUI;

/**
 * DVTTable. Encapsulates and represents a Data View Table control.
 * 
 */
public class DVTTable extends Table
{
  /**
   * Holds the value from the most recent getSelectionCount call on this instance.
   */
  public Object result;

  /**
   * @param w
   *          The wrapped SWT table.
   * @param parent
   *          DVTTable parent.
   */
  public DVTTable(org.eclipse.swt.widgets.Table w, IActivatable parent)
  {
    super(w, parent);
  }

  /**
   * Get the selection count of a table.
   * 
   * @return The number of selected items.
   * @throws Exception -
   */
  public int getSelectionCount() throws Exception
  {
    UIScripting.log();
    activateParent();

    // We need to run this in UI thread.
    SafeRunnable r = new SafeRunnable()
    {

      @Override
      protected void safeRun() throws Exception
      {
        result = 0; // default in case exception occurred
        org.eclipse.swt.widgets.Table table = getSWTTable();

        if (table != null)
        {
          result = table.getSelectionCount();
        }
      }
    };
    // syncExec blocks until safeRun finishes on the UI thread, so r.result and r.failure are set
    // when it returns.
    PlatformUI.getWorkbench().getDisplay().syncExec(r);
    if (r.failure != null)
    {
      UIScripting.throwException(r.failure);
    }

    // The unboxing cast relies on safeRun storing an Integer; result starts as 0 so it is never
    // null on success.
    return (Integer) r.result;
  }

  public void waitUntilRowCountGreaterThan(final int numOfRow) throws ScriptingException
  {
    UIScripting.log();
    activateParent();

    // Polled by Waiter until check is true or the wait times out, and fail is called on time out.
    Waiter.ICondition pat = new Waiter.ICondition()
    {
      public boolean check() throws Exception
      {
        // The comparison is strict: with numOfRow 5, a table of 5 rows keeps waiting and 6 rows
        // ends the wait.
        if (getRowCount() > numOfRow)
        {
          return true;
        }
        return false;
      }

      public void fail() throws ScriptingException
      {
        UIScripting.throwException("Wait condition time out.", "Number of row is not greater than " + numOfRow);
      }

    };
    Waiter.waitUntilConditionOrTimeout(pat);
  }

}
