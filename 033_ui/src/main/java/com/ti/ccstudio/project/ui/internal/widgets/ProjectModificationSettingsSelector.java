/*
 * Builds the project-modification settings area from a core settings selector and an advanced
 * settings selector. Init, validation, dirty checks, messages, change and side-effect handling are
 * forwarded to both, in list order. Only the advanced selector creates widgets here. The core
 * selector still takes part in the lifecycle and supplies the codegen version, and the advanced
 * selector is linked to it.
 */
package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite used to select project settings parameters during project modification.
 */
public class ProjectModificationSettingsSelector extends AbstractModificationSettingsSelector
{
   private final CoreSettingsSelector coreSettingsSelector;
   private final AdvancedSettingsSelector advancedSettingsSelector;

   /**
    * Order of this list fixes the forwarding order; core is first, so its messages take precedence
    * over the advanced selector's.
    */
   private final List<IModificationSettingsSelector> selectors = new LinkedList<>();

   /**
    * Constructor. Helper components are also created at this time.
    * @param viewer  the parent viewer
    * @param device  the device selected by the user
    */
   public ProjectModificationSettingsSelector(BasePropertiesPageViewer viewer, Device device)
   {
      super(viewer);

      selectors.add(coreSettingsSelector = new CoreSettingsSelector(viewer, device));
      selectors.add(advancedSettingsSelector = new AdvancedSettingsSelector(viewer, device));

      // Gives the advanced selector access to the core selector.
      advancedSettingsSelector.setCoreSettingsSelector(coreSettingsSelector);
   }

   @Override
   public Object init(IConfiguration configuration)
   {
      super.init(configuration);

      for (IModificationSettingsSelector s: selectors)
         s.init(configuration);

      // Always returns null, regardless of what the superclass or children return.
      return null;
   }

   @Override
   public Object initWithDefaults(IConfiguration configuration)
   {
      // Same forwarding as init, but the configuration is loaded with defaults; this also returns
      // null.
      super.initWithDefaults(configuration);

      for (IModificationSettingsSelector s: selectors)
         s.initWithDefaults(configuration);

      return null;
   }

   @Override
   public void forgetInitialValues_deviceSpecific()
   {
      for (IModificationSettingsSelector s: selectors)
         s.forgetInitialValues_deviceSpecific();
   }

   @Override
   public void forgetInitialValues_toolChainSpecific()
   {
      for (IModificationSettingsSelector s: selectors)
         s.forgetInitialValues_toolChainSpecific();
   }

   @Override
   public void dispose()
   {
      try
      {
         // Dispose helper composites.
         for (IModificationSettingsSelector s: selectors)
            s.dispose();
      }
      finally
      {
         // Runs even if a child's dispose throws.
         super.dispose();
      }
   }

   @Override
   public void createControls(Composite parent)
   {
      Composite cmp;
      // A wrapper composite fills horizontally and has no vertical margin, so it sits flush inside
      // the parent.
      GridData gdParent = new GridData(SWT.FILL, SWT.TOP, true, false);
      GridLayout glCmp;

      cmp = new Composite(parent, SWT.NONE);
      cmp.setLayoutData(gdParent);
      glCmp = new GridLayout();
      glCmp.marginHeight = 0;
      cmp.setLayout(glCmp);

      // Only the advanced selector gets controls; the core selector has none in this view.
      advancedSettingsSelector.createControls(cmp);
   }

   @Override
   public void initializeControls()
   {
      for (IModificationSettingsSelector s: selectors)
         s.initializeControls();

      super.initializeControls();
   }

   @Override
   public boolean isDirty()
   {
      // Dirty if the superclass or any child reports a change; stops at the first dirty one.
      if (super.isDirty())
         return true;

      for (IModificationSettingsSelector s: selectors)
         if (s.isDirty())
            return true;

      return false;
   }

   @Override
   public boolean isComplete()
   {
      // Incomplete if the superclass or any child is incomplete.
      if (!super.isComplete())
         return false;

      for (IModificationSettingsSelector s: selectors)
      {
         if (!s.isComplete())
            return false;
      }

      return true;
   }

   @Override
   public String getErrorMessage()
   {
      // The superclass message wins, then the first non-null child message in list order; warnings
      // and info below follow the same rule.
      String msg = super.getErrorMessage();
      if (msg != null)
         return msg;

      for (IModificationSettingsSelector s: selectors)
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
      String msg = super.getWarningMessage();
      if (msg != null)
         return msg;

      for (IModificationSettingsSelector s: selectors)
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
      String msg = super.getInfoMessage();
      if (msg != null)
         return msg;

      for (IModificationSettingsSelector s: selectors)
      {
         msg = s.getInfoMessage();
         if (msg != null)
            return msg;
      }

      return null;
   }

   @Override
   public void handleChange(String property)
   {
      // Children handle the property change before the superclass does.
      for (IModificationSettingsSelector s: selectors)
         s.handleChange(property);

      super.handleChange(property);
   }

   @Override
   public void handleSideEffect(String sideEffect, Object... args)
   {
      // The side-effect name and its arguments are passed unchanged to each child, then to the
      // superclass.
      for (IModificationSettingsSelector s: selectors)
         s.handleSideEffect(sideEffect, args);

      super.handleSideEffect(sideEffect, args);
   }

   public Version getSelectedCodegenVersion()
   {
      // The codegen version comes from the core selector; the remaining getters read from the
      // advanced selector.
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
}
