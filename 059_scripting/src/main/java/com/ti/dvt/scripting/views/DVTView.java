package com.ti.dvt.scripting.views;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IBreakpointView;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.view.impl.View;
import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.ui.views.DataProvider;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.FilterExpressionHelper;
import com.ti.dvt.ui.views.core.FilterInfo;
import com.ti.dvt.ui.views.core.FilterSortJob;
import com.ti.dvt.ui.views.core.Pane;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.PaneView;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class DVTView extends View
{
  protected String      secondaryID;

  protected PaneView    paneView = null;
  private ArrayList<DVTView> dvtViews  = new ArrayList<DVTView>();

  public DVTView()
  {
    super(null, null, null);
  }

  public DVTView(IViewPart viewPart, String id, IWorkbenchWindow workbenchWindow)
  {
    super(viewPart, id, new WorkbenchWindow(viewPart));
    // paneView stays null for parts that are not PaneView, and getTitle, getCurrentPane and
    // getCompoundViewID then throw.
    if (viewPart instanceof PaneView)
    {
      this.paneView = (PaneView) viewPart;
    }
  }

  public DVTView(IViewPart viewPart, String id, String secondaryID, IWorkbenchWindow workbenchWindow)
  {
    // The passed workbenchWindow is ignored; a new WorkbenchWindow is built from viewPart instead.
    this(viewPart, id, new WorkbenchWindow(viewPart));
    this.secondaryID = secondaryID;
  }

  public DVTView(IViewPart viewPart, String id)
  {
    super(viewPart, id, new WorkbenchWindow(viewPart));
    // The secondary ID is taken from the view site, so viewPart must already have a site here.
    this.secondaryID = viewPart.getViewSite().getSecondaryId();
    if (viewPart instanceof PaneView)
    {
      this.paneView = (PaneView) viewPart;
    }
  }

  public DVTView(IViewPart viewPart, String id, String secondaryID)
  {
    super(viewPart, id, new WorkbenchWindow(viewPart));
    this.secondaryID = secondaryID;
    if (viewPart instanceof PaneView)
    {
      this.paneView = (PaneView) viewPart;
    }
  }

  public DVTView(IViewPart viewPart)
  {
    super(viewPart, viewPart.getViewSite().getId(), new WorkbenchWindow(viewPart));
    this.secondaryID = viewPart.getViewSite().getSecondaryId();
    if (viewPart instanceof PaneView)
    {
      this.paneView = (PaneView) viewPart;
    }
  }

  public IControl getControl() throws ScriptingException
  {
    return null;
  }

  public Shell getshell() throws ScriptingException
  {
    try
    {
      return getShell();
    }
    catch (Throwable e)
    {
      // Any failure, including runtime errors, is reported to scripts as ScriptingException code
      // 9000.
      throw new ScriptingException(9000, e);
    }
  }

  public String getSecondaryID()
  {
    return this.secondaryID;
  }

  public IViewPart getViewPart()
  {
    return this.fViewPart;
  }

  public void activate() throws ScriptingException
  {
    UIScripting.log();
    SafeRunnable r = new SafeRunnable()
    {
      @Override
      protected void safeRun() throws Exception
      {
        IWorkbenchPage page = fViewPart.getViewSite().getPage();
        // Reopens the view with its own secondary ID so the exact instance is activated, not a new
        // one.
        page.showView(getId(), fViewPart.getViewSite().getSecondaryId(),
            IWorkbenchPage.VIEW_ACTIVATE);
      }
    };
    try
    {
      // Waits until the shell accepts user input before running on the UI thread.
      ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
    }
    catch (Throwable e)
    {
      throw new ScriptingException(9000, e);
    }

    // Exceptions raised inside safeRun are carried back in r.failure and rethrown here on the
    // caller's thread.
    if (r.failure != null)
    {
      try
      {
        UIScripting.throwException(r.failure);
      }
      catch (Throwable e)
      {
        throw new ScriptingException(9000, e);
      }
    }
  }

  /**
   * @return PaneView
   */
  public PaneView getPaneView()
  {
    return paneView;
  }

  /**
   * Returns the view title.
   */
  public String getTitle()
  {
    return paneView.getPartName();
  }    

  public IPane getCurrentPane()
  {
    return (IPane)paneView.getCurrentPage();
  }

	/**
	 * Creates a probe point at the given location. The probe point response is
	 * to refresh this view. If an exception occurs the exception is ignored and
	 * this method returns silently.
	 * 
	 * @param breakpoint
	 *          the breakpoint location
	 */
	  public void createProbePoint(String breakpoint)
	  {
	    try
	    {
	      // Every failure in this method, including a missing breakpoint view, is printed and
	      // swallowed.
	      IWorkbenchWindow wb = UIScripting.getInstance().getActiveWorkbenchWindow();
	      IBreakpointView bpView = (IBreakpointView)wb.openView("org.eclipse.debug.ui.BreakpointView");	      
	      bpView.newBreakpoint(breakpoint);
	      // Tries a path-prefixed pattern first, then a plain pattern; if neither node exists no
	      // properties are set.
	      String s = "<regexp>.*/<regexp>.*" + breakpoint + ".*"; 
	      if (bpView.getControl().isNodeExist(s) == false)
	      {
	        s = "<regexp>.*" + breakpoint + ".*";
	        if (bpView.getControl().isNodeExist(s) == false)
	        {
	          return;
	        }
	      }
	      bpView.modifyBreakpointProperty(s, "Debugger Response/Action", "Update View");
	      // The view to update is named by getRefreshPointName, so subclasses can change which
	      // name the probe targets.
	      bpView.modifyBreakpointProperty(s, "Debugger Response/Action/View", getRefreshPointName());
	    }
	    catch (Throwable e)
	    {
	      e.printStackTrace();
	    }
	  }

    /**
     * @param expression -
     * @throws ScriptingException 
     */
    public void applyFilter(String expression) throws ScriptingException
    {
      if (!(getCurrentPane() instanceof Pane))
      {
        return;
      }
      Pane pane = (Pane) getCurrentPane();
      Object prop = pane.getProperties();

      if (!(prop instanceof PaneProp))
      {
        return;
      }
      FilterInfo filterInfo = ((PaneProp) prop).getFilterInfo();
      // A null or empty expression disables filtering and clears the stored expression.
      boolean enabled = (expression != null && expression.length() != 0);

      if (!enabled)
      {
        filterInfo.setExpression("");
        filterInfo.setEnable(false);        
      }
      else
      {
        // A non-null return is an error message; the filter info is then left unchanged.
        final String retVal = FilterExpressionHelper.expressionValidate(expression, getCurrentPane().getInput());
        if (retVal != null)
        {
          try
          {
            UIScripting.throwException(retVal);
          }
          catch (Throwable e)
          {
            throw new ScriptingException(9000, e);
          }
          // Only reached if throwException returns without throwing.
          return;
        }
        filterInfo.setExpression(expression);
        filterInfo.setEnable(true);

      }

      // Any running filter or sort job is cancelled before the new settings are rescheduled below.
      pane.cancelFilterSortJob();
      final IStatus result = (pane.getFilterSortJob() == null) ? null : pane.getFilterSortJob().getResult();
      if (result != null && result.getCode() != IStatus.OK)
      {
      }

      SafeRunnable r = new SafeRunnable()
      {
        @Override
        protected void safeRun() throws Exception
        {
          // Toolbar actions are touched on the UI thread; every action whose definition ID ends in
          // "filter" mirrors the enabled state.
          for (IContributionItem item : pane.getPaneActionBars().getToolBarManager().getItems())
          {
            if ((item instanceof ActionContributionItem))
            {
              IAction action = ((ActionContributionItem) item).getAction();
              String id = action.getActionDefinitionId();
              if ((id != null) && (id.endsWith("filter")))
              {
                action.setChecked(enabled);
                pane.getPaneActionBars().getToolBarManager().update(true);
              }
            }
          }
          
        }
      };
      try
      {
        ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
      }
      catch (Throwable e)
      {
        throw new ScriptingException(9000, e);
      }

      if (r.failure != null)
      {
        try
        {
          UIScripting.throwException(r.failure);
        }
        catch (Throwable e)
        {
          throw new ScriptingException(9000, e);
        }
      }

      FilterSortJob filterSortJob = pane.getFilterSortJob();
      if (filterSortJob != null)
      {
        // Runs as a system job rather than a user job.
        filterSortJob.setUser(false);
        filterSortJob.schedule(true, 0, true);
      }
      
      
    }
    
    /**
     * Returns the View's input buffer.  Null if the input is not a buffer.
     * @return The view's input buffer.  Null if the input is not a buffer.
     */
    public IBuffer getViewInputBuffer()
    {
      IBuffer buf = null;
      if (!(getCurrentPane() instanceof Pane))
      {
        return null;
      }

      Pane pane = (Pane) getCurrentPane();
      Object obj = pane.getInput();
      // Returns null when the pane input is not an IBuffer, and all data model methods treat that
      // as no data.
      if (obj != null && obj instanceof IBuffer)
      {
        buf = (IBuffer) obj;
      }
      return buf;
    }

    /**
     * Get the name of the point that the view would probe on.
     * This is the part name of the view.
     * All the views that derive from DVTView should override this method if this name is not the part name. 
     * @return The refresh point name.
     */
    public String getRefreshPointName()
    {
      return getTitle();
    }
    
    /**
     * Returns the unique ID of the view, which is the view ID followed by ':' and then the secondary ID.
     * @return The view's unique ID.
     */
    public String getCompoundViewID()
    {
      // For view ID "a" and secondary ID "2" this yields "a:2".
      return paneView.getViewSite().getId() + ":" + paneView.getViewSite().getSecondaryId();     
    }
    
    /**
     * Adds the given views to the views known to this view.
     * They are returned by getViews() and used by getSiblings().
     * @param views
     *          -
     */
    public void setViews(DVTView[] views)
    {
      // Views are appended, so repeated calls accumulate, and duplicates are kept.
      for (DVTView dv : views)
      {
        this.dvtViews.add(dv);
      }
        
    }

    /**
     * @return All the views included in setViews()
     */
    public DVTView[] getViews()
    {
      DVTView[] vs = null;
      
      // Returns null, not an empty array, when no views were set.
      if (this.dvtViews.size() == 0)
        return null;
      vs = new DVTView[this.dvtViews.size()];
      int i = 0;
      for (DVTView dv : this.dvtViews)
      {
        vs[i++] = dv;
      }
      
      return vs;
    }
    
    /**
     * Returns all the sibling views of this View (or null if no siblings).
     * 
     * @return The sibling views.  Returns null if the View has no siblings.
     */
    public DVTView[] getSiblings()
    {
      DVTView[] siblings;
      
      // With zero or one known view there are no siblings and null is returned.
      if ( (this.dvtViews.size() == 0)  || (this.dvtViews.size() == 1))
      {
        return null;
      }
      // Sized for all views but one, which assumes exactly one entry shares this view's secondary
      // ID; entries with a null secondaryID throw here.
      siblings = new DVTView[this.dvtViews.size() - 1];
      int i = 0;
      for (DVTView dv : this.dvtViews)
      {
        if (!dv.secondaryID.equals(this.secondaryID))
        {
          siblings[i++] = dv;
        }
      }
      
      return siblings;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Data model methods.
    ///////////////////////////////////////////////////////////////////////////////////////////////
   
    /**
     * Returns a count of records (rows) in the view.
     * @return The number of records in the view/buffer.
     */
    public int getRecordCount()
    {
      IBuffer buf = getViewInputBuffer();
      return (buf == null) ? 0 : buf.count();
    }
    
    /**
     * Returns the field/column names for the view.
     * @return The view's field names.
     */
    public String[] getFieldNames()
    {
      IBuffer buf = getViewInputBuffer();
      if (buf == null)
      {
        return null;
      }
      
      IChannelDescriptor cd = buf.getFormat();
      if (cd == null)
      {
        return null;
      }
      
      String fieldNames[] = new String[cd.fieldCount()];
      for (int i = 0; i < cd.fieldCount(); i++)
      {
        fieldNames[i] = cd.fieldName(i);
      }
      return fieldNames;
    }
    
    /**
     * Returns all the fields for the specified record number.
     * @param recordIndex - The 0 based row index.
     * @return The row of field values.
     */
    public Object[] getRecord(int recordIndex)
    {
      IBuffer buf = getViewInputBuffer();
      if (buf == null)
        return null;

      // Construct an array of field values for the record.
      IChannelDescriptor cd = buf.getFormat();
      if (cd == null)
        return null;

      // Fields that fail to read, or Numerics with no valid number, stay null in the returned row.
      Object rowData[] = new Object[cd.fieldCount()];
      try
      {
        // Read the record into an array of IDataFields
        // by calling buf.getRecord() with that array.
        IDataField[] dataFields = cd.createRecord();
        // recordIndex is 0 based, unlike the 1 based row numbers taken by getValue and getText.
        buf.getRecord(recordIndex, dataFields);

        // Convert the IDataField row to an Object row.
        for (int i = 0; i < cd.fieldCount(); i++)
        {
          Object obj = dataFields[i];
          if (obj instanceof Numeric)
          {
            if (((Numeric)obj).isValidNumber())
            {
              rowData[i] = new Long(((Numeric)dataFields[i]).longValue());
            }
          }
          else if (obj instanceof Number)
          {
            rowData[i] = new Long(((Numeric)dataFields[i]).longValue());
          }
          else if (obj instanceof BooleanFlag)
          {
            // BooleanFlag values are converted through their text, so any text other than "true",
            // ignoring case, gives false.
            rowData[i] = new Boolean(dataFields[i].toString());
          }
          else if (obj instanceof Label)
          {
            rowData[i] = dataFields[i].toString();
          }
          else if (obj instanceof String)
          {
            rowData[i] = dataFields[i].toString();
          }
          else if (obj instanceof IDataField.IBlock)
          {
            // Block fields return their storage object directly rather than a text form.
            rowData[i] = ((IDataField.IBlock)obj).getStorage();
          }
          else
          {
            rowData[i] = dataFields[i].toString();
          }
        }
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
      }
      return rowData;
    }

    /**
     * Returns the value at the specified field of the specified row.
     * @param rowNumber - The 1 based row index.
     * @param fieldName - The column/field name.
     * @return The raw value.
     * @throws NoSuchFieldException if the column is not found.
     */
    public Object getValue(int rowNumber, String fieldName) throws NoSuchFieldException
    {
      IBuffer buf = getViewInputBuffer();
      if (buf == null)
        return null;
      
      IChannelDescriptor cd = buf.getFormat();
      if (cd == null)
        return null;
      
      // Row numbers start at 1 here, so row 1 reads record 0.
      Object[] rowData = getRecord(rowNumber - 1);  // getRecord index is 0 based.
      if (rowData == null)
      {
        return null;
      }
      
      // Find the field within the record that matches the field name based on the column format.
      int index = cd.findField(fieldName);

      return rowData[index];
    }
    
    /**
     * Returns the string representation of the value at the specified field of the specified row.
     * @param rowNumber - The 1 based row index.
     * @param fieldName - The column/field name.
     * @return The string value, which is the formatted value.  The format is what is shown in the user interface.
     * @throws NoSuchFieldException if the column is not found.
     */
    public String getText(int rowNumber, String fieldName) throws NoSuchFieldException, UnitConversion.ConversionException
    {
      IBuffer buf = getViewInputBuffer();
      if (buf == null)
        return null;
      
      if (!(getCurrentPane() instanceof Pane))
      {
        return null;
      }

      Pane pane = (Pane) getCurrentPane();
      if (pane == null)
        return null;
      
      if (!(pane.getDataProvider() instanceof DataProvider)) 
      {
        return null;
      }
      DataProvider dp = (DataProvider)pane.getDataProvider();
      IDataProvider.IFormat bf = dp.getFormat(buf);
      
      // Get the raw data.
      Object[] rowData = getRecord(rowNumber - 1);
      if (rowData == null)
      {
        return null;
      }

      // Find the field within the record that matches the field name based on the column format.
      int index = bf.findField(fieldName);

      return dp.format(rowData[index], bf.getDisplayFormat(index));
    }

    /**
     * @return The status text, which is the string to the right in the status bar of the view.
     * @throws ScriptingException -
     */
    public String getStatus() throws ScriptingException
    {
      return getText("Status");
    }
    
    /**
     * @return The progress text, which is the string shown next to the progress bar in the status bar of the view.
     * @throws ScriptingException -
     */
    public String getProgress() throws ScriptingException
    {
      return getText("Progress");
    }
    
    /**
     * type selects the progress label when it is "Progress" and the status label for anything
     * else.
     */
    private String getText(final String type) throws ScriptingException
    {

      if (!(getCurrentPane() instanceof Pane))
      {
        return null;
      }

      final Pane pane = (Pane) getCurrentPane();
      if (pane == null)
        return null;
      
      
      SafeRunnable r = new SafeRunnable()
      {
        @Override
        protected void safeRun() throws Exception
        {
          org.eclipse.swt.widgets.Label label = type.equals("Progress") ? pane.getProgressText() : pane.getStatusText();
          // An absent label yields an empty string rather than null.
          this.result = "";
          if (label != null)
          {
            this.result = label.getText();
          }
        }
      };
      try
      {
        ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
      }
      catch (Throwable e)
      {
        throw new ScriptingException(9000, e);
      }

      if (r.failure != null)
      {
        try
        {
          UIScripting.throwException(r.failure);
        }
        catch (Throwable e)
        {
          throw new ScriptingException(9000, e);
        }
      }

      // result is always set to a String once safeRun runs without failure.
      return r.result.toString();
    }
    
}
