/*
 * Adds a "Source" tab for each CPU selection to the launch dialog, built on MultiCPULaunchTab and
 * handing the real work to a CCSSourceLookupPanel. createPanel must run first, because it creates
 * the panel that initializeFrom, performApply and activated use without a null check. Whenever the
 * selected CPU or group is empty, the panel is disabled and neither loads from nor writes to the
 * configuration. Messages come from the panel while it exists, and dispose frees the panel's
 * director and then the panel.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SourceLaunchTab extends MultiCPULaunchTab {
  protected SourceLaunchTab(MainLaunchTab mainTab) {
    super(mainTab);
  }

  public String getName() {
    return "Source";
  }

  public Image getImage() {
    final String k = "IMG_SRC_LOOKUP_TAB";
    return DebugPluginImages.getImage(k);
  }

  protected void createPanel(Composite comp, Font font) {
    Composite panelComposite = new Composite(comp, SWT.NONE);
    GridLayout topLayout = new GridLayout();
    topLayout.numColumns = 2;
    panelComposite.setLayout(topLayout);
    {
      GridData panelGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
      // The panel spans every column of the parent grid supplied by the superclass.
      panelGridData.horizontalSpan = getNumColumns();
      panelComposite.setLayoutData(panelGridData);
      Dialog.applyDialogFont(panelComposite);
    }

    // The parts that actually do the work!
    fSourceLookupPanel = new CCSSourceLookupPanel(this);
    fSourceLookupPanel.setLaunchConfigurationDialog(this.getLaunchConfigurationDialog());
    fSourceLookupPanel.createControl(panelComposite);
    {
      // The cast relies on the panel's createControl having set GridData on its control; the hints
      // give the lookup area a starting size of 250 by 200.
      GridData gd = (GridData) fSourceLookupPanel.getControl().getLayoutData();
      gd.heightHint = 200;
      gd.widthHint = 250;
    }

    Dialog.applyDialogFont(comp);
  }

  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy config) {
    // Nothing to do
  }

  @Override
  public void initializeFrom(ILaunchConfiguration configuration) {
    super.initializeFrom(configuration);
    // The superclass loads the CPU selection first, so this test sees the current choice; with
    // none, the panel stays disabled and unloaded.
    if (this.getCPUSelectionHelper().getSelectedCPUorGroup().length() == 0) {
      fSourceLookupPanel.setEnabled(false);
    } else {
      fSourceLookupPanel.setEnabled(true);
      fSourceLookupPanel.initializeFrom(configuration);
    }
  }

  public void performApply(ILaunchConfigurationWorkingCopy config) {
    super.performApply(config);
    // Writes to the configuration only when a CPU or group is selected, matching what
    // initializeFrom loaded.
    if (this.getCPUSelectionHelper().getSelectedCPUorGroup().length() == 0) {
      // No CPU or group selected, nothing to take from the widgets.
    } else {
      // Get the settings from the widgets
      fSourceLookupPanel.performApply(config);
    }
  }

  public String getId() {
    return "org.eclipse.debug.ui.sourceLookupTab";
  }

  public void activated(ILaunchConfigurationWorkingCopy wc) {
    super.activated(wc);
    fSourceLookupPanel.activated(wc);
  }

  public void dispose() {
    super.dispose();
    // The null check lets dispose run before createPanel or a second time; the director is
    // released before the panel that owns it.
    if (fSourceLookupPanel != null) {
      if (fSourceLookupPanel.getDirector() != null) {
        fSourceLookupPanel.getDirector().dispose();
      }
      fSourceLookupPanel.dispose();
    }
    // Clearing the field sends later getErrorMessage and getMessage calls to the superclass.
    fSourceLookupPanel = null;
  }

  @Override
  public String getErrorMessage() {
    if (fSourceLookupPanel != null) {
      return fSourceLookupPanel.getErrorMessage();
    }
    return super.getErrorMessage();
  }

  @Override
  public String getMessage() {
    if (fSourceLookupPanel != null) {
      return fSourceLookupPanel.getMessage();
    }
    return super.getMessage();
  }

  @Override
  public void initializeBelowCPUDropDown() {
    CCSDebugPlugin.debug(
        "SourceLaunchTab.initializeBelowCPUDropDown:" + this.getName(),
        IDebugFilter.LAUNCH_DIALOG);
    super.initializeBelowCPUDropDown();

    // The panel is reloaded only once the inherited currentFromConfiguration has been set, using
    // the CPU selection refreshed by the superclass call just above.
    if (currentFromConfiguration != null) {
      if (this.getCPUSelectionHelper().getSelectedCPUorGroup().length() == 0) {
        fSourceLookupPanel.setEnabled(false);
      } else {
        fSourceLookupPanel.setEnabled(true);
        fSourceLookupPanel.initializeFrom(currentFromConfiguration);
      }
    }
  }

  private CCSSourceLookupPanel fSourceLookupPanel;
}
