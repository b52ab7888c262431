package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.progress.WorkbenchJob;
import org.osgi.framework.Bundle;

/** This class is used to pop up the dialog for ULP Advisor advice */
@SuppressWarnings("restriction")
public class ULPAdvisorPopup extends MessageDialogWithToggle {
  // Preferences
  private static final String PREF__HIDE_ULP_POPUP = "HIDE_ULP_POPUP";
  // Links
  private static final String URL__ULP_ADVISOR = "http://www.vendor.example/ulpadvisor";
  // Project Properties page nodes
  private static final String PROJ_PROPERTIES_NODE_PATH_ULP_ADVISOR =
      "com.ti.ccstudio.project.ui.properties.build/"
          + "com.ti.ccstudio.buildDefinitions.baseCompilerTool/{0}/"
          + "ULP";
  private static final String PROJ_PROPERTIES_NODE_PATH_ULP_ADVISOR_NO_CATEGORY =
      "com.ti.ccstudio.project.ui.properties.build/"
          + "com.ti.ccstudio.buildDefinitions.baseCompilerTool/"
          + "ULP";
  private static final String PROJ_PROPERTIES_ULP_CATEGORY_ID = "ULP";
  // MSP430 User Guide plugin constants...
  private static final String MSP430_HELP_PLUGIN_NAME = "com.ti.cgt.msp430.{0}.{1}.help";
  private static final String MSP430_USER_GUIDE_PATH = "HTML/MSP430_CGT/book1.html";
  private static final String MSP430_HELP_PROPERTIES = "properties";
  private static final String MSP430_HELP_USER_GUIDE_HREF = "user_guide_href";
  private static final String MSP430_HELP_USER_TOC_HREF = "toc_href";
  private static final String MSP430_USER_GUIDE_TOC_LABEL =
      "MSP430 Optimizing C/C++ Compiler User Guide";
  private static final String MSP430_USER_GUIDE_TOC_LABEL_WITH_LINK =
      "<a>" + MSP430_USER_GUIDE_TOC_LABEL + "</a>";
  // Properties page id for setting preselected tree node
  private static final String PROPERTY_PAGE_ID__CCS_BUILD =
      "com.ti.ccstudio.project.ui.properties.build";
  private static final String FLAG__PRESELECT_TREE_NODE = "FLAG__PRESELECT_TREE_NODE";

  /** Shows the ULP Advisor advice popup dialog, if valid and necessary. */
  public static void showIfNecessary(final IProject project) {
    // Shared store for the "do not show again" toggle used by the non-modal popup.
    final IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();

    // Check if the popup should be shown
    if (!shouldDisplay(project)) {
      return;
    }

    // Check if the preference is set to not show the popup
    boolean hidePopup =
        MessageDialogWithToggle.ALWAYS.equals(store.getString(PREF__HIDE_ULP_POPUP));
    if (hidePopup) {
      return;
    }

    // Schedule the popup dialog once (only once)
    synchronized (ULPAdvisorPopup.class) {
      if (isScheduledOrShown) {
        return;
      }
      isScheduledOrShown = true;

      new WorkbenchJob("") {
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
          // The project may be deleted before the job runs.
          if (!project.exists()) {
            // Ignore
            return Status.OK_STATUS;
          }

          // If OS-level modal shells are opened, wait to be shown
          if (hasModalShells(getDisplay())) {
            // Retries every second until no modal shell is visible, so the popup does not compete
            // with another modal dialog.
            schedule(1000);
            return Status.OK_STATUS;
          }

          // Pop-up the ULP Advisor advice dialog if no OS-level modal shells
          Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
          final ULPAdvisorPopup popup =
              new ULPAdvisorPopup(
                  shell,
                  store,
                  PREF__HIDE_ULP_POPUP,
                  project,
                  new String[] {IDialogConstants.OK_LABEL},
                  0,
                  hidePopup);
          popup.open();

          return Status.OK_STATUS;
        }
      }.schedule();
    }
  }

  /**
   * Blocks until the dialog closes and returns the pressed button's id. Returns PROCEED_ID without
   * showing anything when the popup does not apply.
   */
  public static int showModalIfNecessary(
      IProject project, IPreferenceStore prefStore, String prefKey) {
    // Check if the popup should be shown
    if (!shouldDisplay(project)) {
      return IDialogConstants.PROCEED_ID;
    }

    // Ignore if the project doesn't exists
    if (!project.exists()) {
      return IDialogConstants.PROCEED_ID;
    }

    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    // Check if the preference is set to not show the popup
    boolean hidePopup = MessageDialogWithToggle.ALWAYS.equals(prefStore.getString(prefKey));
    if (hidePopup) {
      return IDialogConstants.PROCEED_ID;
    }

    // Pop-up the ULP Advisor advice dialog
    final ULPAdvisorPopup popup =
        new ULPAdvisorPopup(
            shell,
            prefStore,
            prefKey,
            project,
            new String[] {IDialogConstants.PROCEED_LABEL, IDialogConstants.CANCEL_LABEL},
            0,
            hidePopup);
    return popup.open();
  }

  /**
   * Returns 'true' if the ULP Advisor advice popup should be shown, 'false' otherwise.
   *
   * <p>The ULPAdvisorPopup should be shown if all of the following conditions are met...
   *
   * <ul>
   *   <li>It is a ULP Advice enabled project
   *   <li>Not in TEST MODE
   * </ul>
   */
  private static boolean shouldDisplay(IProject project) {
    // Applies only when the active configuration's TI compiler tool has a power advice option, and
    // never in test mode.
    final IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);

    // Get the TI Compiler tool
    final ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());

    // Check if the project can have ULP advice
    IOption powerAdviceOption = ProjectCoreUtils.getPowerAdviceOption(compilerTool);
    if (powerAdviceOption == null) {
      // Skip, not a ULP Advice enabled project
      return false;
    }

    // Check if running in JUnit test mode
    if (CommonCorePlugin.inTestMode()) {
      return false;
    }

    return true;
  }

  private static boolean isScheduledOrShown;
  private IProject project;
  private String userGuideBundleName;
  private Bundle userGuideBundle;
  private String userGuideHref;

  private ULPAdvisorPopup(
      Shell shell,
      IPreferenceStore prefStore,
      String prefKey,
      IProject project,
      String[] dialogButtonLabels,
      int defaultIndex,
      boolean hidePopup) {
    super(
        shell,
        CCSDebugUIMessages.newCCSProjectWizard_ulpAdvisorPopup_title,
        null, // icon
        CCSDebugUIMessages.newCCSProjectWizard_ulpAdvisorPopup_message,
        MessageDialog.INFORMATION,
        dialogButtonLabels,
        defaultIndex, // index of the default button
        CCSDebugUIMessages.MessageBox_doNotShowAgain,
        hidePopup); // state of the toggle button
    this.project = project;

    // Get the bundle for the help
    final Version compilerVersion = ProjectCoreUtils.getCodegenVersion(project);
    // For example, compiler version 4.2 gives the help bundle name com.ti.cgt.msp430.4.2.help.
    userGuideBundleName =
        NLS.bind(
            MSP430_HELP_PLUGIN_NAME,
            new String[] {
              String.valueOf(compilerVersion.major), String.valueOf(compilerVersion.minor)
            });
    // The bundle is null when that help plugin is not installed; the user guide link is then shown
    // inactive.
    userGuideBundle = Platform.getBundle(userGuideBundleName);

    setPrefStore(prefStore);
    setPrefKey(prefKey);
  }

  /** Overridden to turn off the flag indicating the dialog is already scheduled or shown. */
  @Override
  public boolean close() {
    // Clearing the flag lets a later showIfNecessary call schedule a new popup.
    synchronized (ULPAdvisorPopup.class) {
      isScheduledOrShown = false;
    }
    return super.close();
  }

  @Override
  protected Control createMessageArea(Composite composite) {
    final Composite messageArea = (Composite) super.createMessageArea(composite);
    new Label(messageArea, SWT.NONE); // Empty space

    // Get the first category containing the ULP properties for the project
    final IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
    final ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());

    IOptionCategory ulpCategory = null;
    // Searches the compiler's top-level categories and their direct children for the node whose id
    // is ULP.
    for (IOptionCategory category : compilerTool.getTopOptionCategory().getChildCategories()) {
      // Look for if the category itself is it
      if (ProjectCoreUtils.optionCategoryPropertiesPageNodeComposeId(category)
          .equals(PROJ_PROPERTIES_ULP_CATEGORY_ID)) {
        break;
      }

      // Look in all of the sub-categories
      for (IOptionCategory subCategory : category.getChildCategories()) {
        if (ProjectCoreUtils.optionCategoryPropertiesPageNodeComposeId(subCategory)
            .equals(PROJ_PROPERTIES_ULP_CATEGORY_ID)) {
          // Records the parent category, whose id becomes the {0} segment of the node path.
          ulpCategory = category;
          break;
        }
      }

      if (ulpCategory != null) {
        break;
      }
    }

    // Create the link to the project properties ULP Advisor advice property
    // page node.
    String projectPropertiesNodePath =
        (ulpCategory == null)
            ? PROJ_PROPERTIES_NODE_PATH_ULP_ADVISOR_NO_CATEGORY
            : NLS.bind(
                PROJ_PROPERTIES_NODE_PATH_ULP_ADVISOR,
                ProjectCoreUtils.optionCategoryPropertiesPageNodeComposeId(ulpCategory));

    String projectPropertiesNodePathText =
        (ulpCategory == null)
            ? CCSDebugUIMessages.newCCSProjectWizard_ulpAdvisorPopup_link11
            : NLS.bind(CCSDebugUIMessages.newCCSProjectWizard_ulpAdvisorPopup_link1, ulpCategory.getName());

    Link link = new Link(messageArea, SWT.NONE);
    link.setText(projectPropertiesNodePathText);
    link.addSelectionListener(
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            try {
              final PreferenceDialog buildPropertyDialog =
                  PreferencesUtil.createPropertyDialogOn(
                      getShell(), project, PROPERTY_PAGE_ID__CCS_BUILD, null, null);

              // Set the tree item to be selected
              if (buildPropertyDialog != null) {
                // The properties page reads this shell data to preselect the ULP tree node.
                buildPropertyDialog.getShell().setData(FLAG__PRESELECT_TREE_NODE, projectPropertiesNodePath);
                buildPropertyDialog.open();
              }
            } catch (Exception exc) {
              // Ignore
            }
          }
        });

    // Create link to MSP430 help User Guide plugin, if it exists
    String userGuideLinkText = null;
    if (userGuideBundle != null) {
      userGuideHref = getUserGuideHref();
      // The help link is made active only when an href was resolved.
      if (userGuideHref != null && userGuideHref.length() > 0) {
        userGuideLinkText =
            NLS.bind(
                CCSDebugUIMessages.newCCSProjectWizard_ulpAdvisorPopup_link2,
                MSP430_USER_GUIDE_TOC_LABEL_WITH_LINK);
      }
    }
    // Without an href the label is plain text, and a click opens the help table of contents.
    if (userGuideLinkText == null) {
      // Create the link, but without the active tag '<a>'
      userGuideLinkText =
          NLS.bind(
              CCSDebugUIMessages.newCCSProjectWizard_ulpAdvisorPopup_link2, MSP430_USER_GUIDE_TOC_LABEL);
    }

    new Label(messageArea, SWT.NONE); // Empty space

    // Create a link to the ULP Advisor web site
    link = new Link(messageArea, SWT.NONE);
    link.setText(NLS.bind(CCSDebugUIMessages.newCCSProjectWizard_ulpAdvisorPopup_link3, URL__ULP_ADVISOR));
    link.addSelectionListener(
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            try {
              // Launch into a browser
              IWorkbenchBrowserSupport browserSupport =
                  PlatformUI.getWorkbench().getBrowserSupport();
              IWebBrowser browser = browserSupport.getExternalBrowser();
              browser.openURL(new URL(URL__ULP_ADVISOR));
            } catch (Exception exc) {
              // Ignore
            }
          }
        });

    new Label(messageArea, SWT.NONE); // Empty space

    link = new Link(messageArea, SWT.NONE);
    link.setText(userGuideLinkText);
    link.addSelectionListener(
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            // Show the help displaying the User Guide
            if (userGuideHref != null) {
              PlatformUI.getWorkbench()
                  .getHelpSystem()
                  .displayHelpResource(userGuideHref);
            } else {
              // Show the help TOC
              PlatformUI.getWorkbench().getHelpSystem().displayHelp();
            }
          }
        });

    return messageArea;
  }

  /**
   * Resolves the user guide's help path inside the help bundle, or returns null.
   */
  private String getUserGuideHref() {
    String href = null;
    if (userGuideBundle != null) {
      try {
        URL url = null;
        URL nativePluginUrl = null;

        // Read the properties if they exist, otherwise try standard user guide file name
        final URL temp = userGuideBundle.getEntry(MSP430_HELP_PROPERTIES);
        if (temp != null) {
          // The properties file is converted to a local file URL so it can be read with a
          // FileInputStream.
          nativePluginUrl = FileLocator.toFileURL(temp);
          if (nativePluginUrl != null) {
            Properties defaultProps = new Properties();
            FileInputStream in = new FileInputStream(nativePluginUrl.getPath());
            defaultProps.load(in);
            in.close();

            // Read the User Guide href if it exists
            String userGuideHref = defaultProps.getProperty(MSP430_HELP_USER_GUIDE_HREF);
            if (userGuideHref != null && userGuideHref.length() > 0) {
              url = userGuideBundle.getEntry(userGuideHref);
            }
            // The TOC href is tried only when the user guide href is missing or names no existing
            // entry.
            if (url == null) {
              // If there is no user guide href, then try the MSP430
              // user guide TOC href
              userGuideHref = defaultProps.getProperty(MSP430_HELP_USER_TOC_HREF);
              if (userGuideHref != null && userGuideHref.length() > 0) {
                url = userGuideBundle.getEntry(userGuideHref);
              }
            }
          }
        } else {
          // Use standard file name for the MSP430 Compiler User Guide
          url = userGuideBundle.getEntry(MSP430_USER_GUIDE_PATH);
        }

        if (url != null) {
          // For example, the bundle com.ti.cgt.msp430.4.2.help and the entry path
          // /HTML/MSP430_CGT/book1.html give
          // /com.ti.cgt.msp430.4.2.help/HTML/MSP430_CGT/book1.html.
          href = "/" + userGuideBundleName + url.getPath();
        }
      } catch (IOException e) {
        // Skip
      }
    }
    return href;
  }

  /**
   * Returns true if one or more shells exists that are modal to the workbench as a whole,
   * otherwise returns false.
   */
  private static boolean hasModalShells(Display display) {
    // Any of the three modal styles counts, and only visible shells are considered.
    final int modal = SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL;
    for (Shell shell : display.getShells()) {
      if (shell.isVisible() && (shell.getStyle() & modal) != 0) {
        return true;
      }
    }

    return false;
  }
}
