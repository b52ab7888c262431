/*
 * Builds the project-creation settings area by combining five child selectors (name/type, core,
 * advanced, templates, slave projects). Nearly every lifecycle call is forwarded to each child in
 * the order they were added in the constructor. The advanced and templates sections are
 * collapsible and are managed by an inner helper that keeps their open/closed state tied together.
 * That helper saves the last open section in preferences and restores it on initializeControls.
 * createControls must run before initializeControls, because the helper repacks the parent that
 * createControls stores.
 */
package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPreferences;
import com.ti.ccstudio.project.ui.internal.wizards.project.ProjectSettingsPageViewer;
import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * A composite used to select project settings parameters during project creation.
 */
public class ProjectCreationSettingsSelector extends AbstractCreationSettingsSelector
{
   /**
    * Preference key holding the id of the section last left expanded, or "none" when no section
    * was open.
    */
   @SuppressWarnings("nls")
   private static final String PREF__EXPANDED_AREA = "ProjectCreationSettingsSelector.EXPANDED_AREA";

   /*
    * Static Widget IDs.
    */
   @SuppressWarnings("nls")
   private static final String XCMP_ID__ADVANCED = "CCS.ADVANCED";
   @SuppressWarnings("nls")
   private static final String XCMP_ID__TEMPLATES = "CCS.TEMPLATES";

   private final ProjectNameTypeSelector projectNameTypeSelector;
   private final CoreSettingsSelector coreSettingsSelector;
   private final AdvancedSettingsSelector advancedSettingsSelector;
   private final TemplateSelector templateSelector;
   private final SlaveProjectSelector slaveProjectSelector;

   /**
    * Order of this list fixes the order of every forwarded call, so an earlier child's error,
    * warning or info message hides a later child's.
    */
   private final List<ICreationSettingsSelector> selectors = new LinkedList<>();
   private final ExpandableAreaMutex expandableAreaMutex = new ExpandableAreaMutex();

   /**
    * Ties registered sections together: expanding one collapses all others, and collapsing one
    * expands the first other section in map order. With the two sections registered here, the two
    * therefore act as a pair where closing one opens the other.
    */
   private class ExpandableAreaMutex
   {
      @SuppressWarnings("nls")
      private final String ID_DATA = ExpandableAreaMutex.class.getName() + ".ID";  //$NON-NLS-1$
      @SuppressWarnings("nls")
      private final String XCMP_ID__NONE = "none";
      /**
       * Id written to preferences after every state change and compared against each section's id
       * on initializeControls.
       */
      private String currentlyExpandedAreaId;
      private final Map<String, ExpandableComposite> composites = new HashMap<>();

      public void registerArea(final ExpandableComposite area, String id)
      {
         // Tagging the composite before adding the listener lets expansionStateChanging read the
         // id back from the event source widget.
         area.setData(ID_DATA, id);
         composites.put(id, area);
         area.addExpansionListener(new IExpansionListener()
         {
            @Override
            public void expansionStateChanging(ExpansionEvent e)
            {
               if (e.getState())
               {
                  // Expanding: remember this section and collapse every other registered section.
                  currentlyExpandedAreaId = (String) ((Widget) e.getSource()).getData(ID_DATA);
                  for (ExpandableComposite other: composites.values())
                     if (other != e.getSource())
                        other.setExpanded(false);
               }
               else
               {
                  // Collapsing: stays "none" only if no other section is registered; otherwise the
                  // first other one found is expanded and becomes current.
                  currentlyExpandedAreaId = XCMP_ID__NONE;
                  for (ExpandableComposite other: composites.values())
                     if (other != e.getSource())
                     {
                        other.setExpanded(true);
                        currentlyExpandedAreaId = (String) other.getData(ID_DATA);

                        // We ONLY want to expand one area... if more than one, it seems that
                        // expanding one will auto-collapse the other, so we can't continue
                        // through the loop.
                        break;
                     }
               }

               // Saved on every change, so the next page instance reopens the same section.
               ProjectUIPreferences.set(PREF__EXPANDED_AREA, currentlyExpandedAreaId);
            }

            @Override
            public void expansionStateChanged(ExpansionEvent e)
            {
               // Repacks the parent so the layout adapts to the new section size; relies on parent
               // having been set by createControls.
               CommonUIUtil.repack(parent);
            }
         });
      }

      public void unregisterArea(String id)
      {
         // Only drops the map entry; the listener added in registerArea stays attached to the
         // composite.
         composites.remove(id);
      }

      public void initializeControls()
      {
         // Restores the saved id; a missing or "none" value falls back to the templates section,
         // so one section always starts open.
         currentlyExpandedAreaId = ProjectUIPreferences.get(PREF__EXPANDED_AREA);

         if ((currentlyExpandedAreaId == null) || currentlyExpandedAreaId.equals(XCMP_ID__NONE))
            currentlyExpandedAreaId = XCMP_ID__TEMPLATES;

         // In test mode, or when only one section is registered, every section is expanded
         // whatever id was saved.
         boolean forceExpand = CommonCorePlugin.inTestMode() || (composites.size() == 1);

         boolean stateChanged = false;
         for (ExpandableComposite area: composites.values())
         {
            boolean shouldExpand = forceExpand || currentlyExpandedAreaId.equals(area.getData(ID_DATA));

            // Only sections whose state differs are changed, and the parent is repacked only if at
            // least one changed.
            if (shouldExpand != area.isExpanded())
            {
               area.setExpanded(shouldExpand);
               stateChanged = true;
            }
         }

         if (stateChanged)
            CommonUIUtil.repack(parent);
      }
   }

   /**
    * Set by createControls and used by the helper for repacking.
    */
   private Composite parent;

   /**
    * Constructor. Helper components are also created at this time.
    * @param viewer  the parent viewer
    * @param device  the device selected by the user
    */
   public ProjectCreationSettingsSelector(ProjectSettingsPageViewer viewer, Device device, int deviceIndex)
   {
      super(viewer);

      // Each child is assigned to its field and appended to the list in one step; this order is
      // the forwarding order.
      selectors.add(projectNameTypeSelector = new ProjectNameTypeSelector(viewer, device, deviceIndex));
      selectors.add(coreSettingsSelector = new CoreSettingsSelector(viewer, device));
      selectors.add(advancedSettingsSelector = new AdvancedSettingsSelector(viewer, device));
      selectors.add(templateSelector = new TemplateSelector(this, viewer, device));
      selectors.add(slaveProjectSelector = new SlaveProjectSelector(this, viewer, device, deviceIndex));

      // Gives the name/type selector access to the core settings selector.
      projectNameTypeSelector.setCoreSettingsSelector(coreSettingsSelector);
   }

   @Override
   public Target init(ProjectCreator.CCSProjectCreationCommand cmd, IDialogSettings tabSettings)
   {
      super.init(cmd, tabSettings);

      for (ICreationSettingsSelector s: selectors)
         s.init(cmd, tabSettings);

      // Always returns null, whatever the superclass or children return.
      return null;
   }

   @Override
   public void forgetInitialValues_deviceSpecific()
   {
      for (ICreationSettingsSelector s: selectors)
         s.forgetInitialValues_deviceSpecific();
   }

   @Override
   public void forgetInitialValues_toolChainSpecific()
   {
      for (ICreationSettingsSelector s: selectors)
         s.forgetInitialValues_toolChainSpecific();
   }

   @Override
   public void dispose()
   {
      try
      {
         // Sections are removed from the helper before the children are disposed; the finally
         // block makes sure super.dispose runs even if a child's dispose throws.
         expandableAreaMutex.unregisterArea(XCMP_ID__ADVANCED);
         expandableAreaMutex.unregisterArea(XCMP_ID__TEMPLATES);

         // Dispose helper composites.
         for (ICreationSettingsSelector s: selectors)
            s.dispose();
      }
      finally
      {
         super.dispose();
      }
   }

   @Override
   public void createControls(Composite parent)
   {
      // Must be stored before registerArea, because the helper's listener repacks this parent.
      this.parent = parent;

      Composite cmp;
      int styles;

      // ------------------ Project name / type ----------------------
      projectNameTypeSelector.createControls(parent);
      CommonUIUtil.createSpace(parent);

      // ------------------ Advanced codegen / build tree / etc --------
      styles = ExpandableComposite.TWISTIE |
         ExpandableComposite.COMPACT;

      // Advanced section fills horizontally but does not grab extra vertical space.
      ExpandableComposite xcmp = new ExpandableComposite(parent, SWT.NONE, styles);
      xcmp.setText(ProjectUIMessages.configurationPropertiesPageContribution_advanced);
      xcmp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      xcmp.setLayout(new GridLayout());
      xcmp.clientVerticalSpacing = 0;
      expandableAreaMutex.registerArea(xcmp, XCMP_ID__ADVANCED);

      cmp = new Composite(xcmp, SWT.NONE);
      cmp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      cmp.setLayout(new GridLayout());

      xcmp.setClient(cmp);
      advancedSettingsSelector.createControls(cmp);

      // ------------------ Project Templates ----------------
      CommonUIUtil.createSpace(parent);

      // Templates section grabs space in both directions, so it takes the remaining height when
      // expanded.
      ExpandableComposite xcmpTemplates = new ExpandableComposite(parent, SWT.NONE, styles);
      xcmpTemplates.setText(ProjectUIMessages.projectSettingsPage_projectTemplates);
      xcmpTemplates.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      xcmpTemplates.setLayout(new GridLayout());
      xcmpTemplates.clientVerticalSpacing = 0;
      expandableAreaMutex.registerArea(xcmpTemplates, XCMP_ID__TEMPLATES);

      Composite cmpTemplates = new Composite(xcmpTemplates, SWT.NONE);
      cmpTemplates.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      GridLayout glCmp = new GridLayout();
      glCmp.marginHeight = 5;
      glCmp.marginWidth = 0;
      cmpTemplates.setLayout(glCmp);

      xcmpTemplates.setClient(cmpTemplates);
      templateSelector.createControls(cmpTemplates);

      // Slave project controls sit below both sections and are not managed by the helper.
      slaveProjectSelector.createControls(parent);
   }

   @Override
   public void initializeControls()
   {
      for (ICreationSettingsSelector s: selectors)
         s.initializeControls();

      // Sections are set after all children have initialized; the superclass goes last.
      expandableAreaMutex.initializeControls();

      super.initializeControls();
   }

   /**
    * Post-processing of the template and slave project controls, run after
    * the controls have been initialized.
    */
   public void postInitializeControls()
   {
      // Separate public step that a caller invokes after initializeControls; only the template and
      // slave selectors take part.
      templateSelector.postInitializeControls();
      slaveProjectSelector.postInitializeControls();
   }

   @Override
   public boolean isComplete()
   {
      // Incomplete if the superclass or any child is incomplete; stops at the first failure.
      if (!super.isComplete())
         return false;

      for (ICreationSettingsSelector s: selectors)
      {
         if (!s.isComplete())
            return false;
      }

      return true;
   }

   @Override
   public String getErrorMessage()
   {
      // The superclass message takes precedence, then the first non-null child message in list
      // order.
      String msg = super.getErrorMessage();
      if (msg != null)
         return msg;

      for (ICreationSettingsSelector s: selectors)
      {
         msg = s.getErrorMessage();
         if (msg != null)
            return msg;
      }

      return null;
   }

   @Override
   public String getWarningMessage()
   {
      // Same precedence as getErrorMessage.
      String msg = super.getWarningMessage();
      if (msg != null)
         return msg;

      for (ICreationSettingsSelector s: selectors)
      {
         msg = s.getWarningMessage();
         if (msg != null)
            return msg;
      }

      return null;
   }

   @Override
   public String getInfoMessage()
   {
      // Same precedence as getErrorMessage.
      String msg = super.getInfoMessage();
      if (msg != null)
         return msg;

      for (ICreationSettingsSelector s: selectors)
      {
         msg = s.getInfoMessage();
         if (msg != null)
            return msg;
      }

      return null;
   }

   @Override
   public void persistPageSettings(IDialogSettings pageSettings)
   {
      super.persistPageSettings(pageSettings);

      for (ICreationSettingsSelector s: selectors)
         s.persistPageSettings(pageSettings);
   }

   @Override
   public void handleChange(String property)
   {
      // Children react to the property change before the superclass does.
      for (ICreationSettingsSelector s: selectors)
         s.handleChange(property);

      super.handleChange(property);
   }

   @Override
   public void captureUserInput(ProjectCreator.CCSProjectCreationCommand cmd)
   {
      // Only children write into the command; the superclass is not called.
      for (ICreationSettingsSelector s: selectors)
         s.captureUserInput(cmd);
   }

   public void reExpandCurrentlyExpandedArea()
   {
      // Reads the stored preference again rather than the in-memory id, then reapplies it.
      expandableAreaMutex.initializeControls();
   }

   public String getSelectedProjectName()
   {
      // The following getters each return a value owned by one child selector.
      return projectNameTypeSelector.getSelectedProjectName();
   }

   public IPath getSelectedProjectLocation()
   {
      return projectNameTypeSelector.getSelectedProjectLocation();
   }

   public Version getSelectedCodegenVersion()
   {
      return coreSettingsSelector.getSelectedCodegenVersion();
   }

   public OutputTypeReference getSelectedOutputType()
   {
      return advancedSettingsSelector.getSelectedOutputType();
   }

   public ICommonTypes.Endianness getSelectedEndianness()
   {
      return advancedSettingsSelector.getSelectedEndianness();
   }

   public ICommonTypes.OutputFormat getSelectedOutputFormat()
   {
      return advancedSettingsSelector.getSelectedOutputFormat();
   }

   public IPath getSelectedLinkerCommandFile()
   {
      return advancedSettingsSelector.getSelectedLinkerCommandFile();
   }

   public IPath getSelectedRuntimeSupportLibrary()
   {
      return advancedSettingsSelector.getSelectedRuntimeSupportLibrary();
   }

   public Text getProjectNameControl()
   {
      return projectNameTypeSelector.getProjectNameControl();
   }

   public Set<String> getEnabledSlaveProjectDirectives()
   {
      return slaveProjectSelector.getEnabledSlaveProjectDirectives();
   }

   public Set<Device> getCandidateSlaveDevices()
   {
      return slaveProjectSelector.getCandidateSlaveDevices();
   }
}
