package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.models.CtrvDebugContext;
import com.ti.ccstudio.debug.cacheview.ui.internal.CtrvView;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumConfigOptionType;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This class maintains the device dependent controls used to toggle cache decoding.
 */
public class CtrvCacheCheckboxHdlr {
	/**
	 * Constructor.
	 *
	 * @param action - The action used as the default action.
	 * @param parent - The parent ctrvView for the action.
	 */
	public CtrvCacheCheckboxHdlr(IAction action, CtrvView parent, Object tagObject) {
		this.action = action;
		this.parent = parent;
		onRefreshRequiredEvent = new CtrvRefreshRequiredEvent(this);
		deviceDependentControls = new ArrayList<Control>();
	}

	protected IAction action;
	protected ToolItem item;
	protected Button checkBox;
	protected int width;
	protected String initialText;
	private CtrvView parent;
	private ArrayList<Control> deviceDependentControls = null;

	/**
	 * This event gets raised any time a property changes that requires the view to be refreshed.
	 */
	public CtrvRefreshRequiredEvent onRefreshRequiredEvent = null;

	public void createControl(CtrvDebugContext debugCtx) {
		createDeviceDependentControls(debugCtx);
	}

	/**
	 * Returns the debug context from the parent view.
	 *
	 * @return CtrvDebugContext
	 */
	protected CtrvDebugContext getDebugContext() {
		CtrvDebugContext result = null;

		if (parent != null) {
			result = parent.getDebugContext();
		}
		return result;
	}

	/**
	 * Enable or disable the device dependent controls.
	 *
	 * @param enabled The state to set the controls
	 */
	public void setEnabled(boolean enabled) {
		// Entries may be null or already disposed, for example after the toolbar is torn down, so
		// both are skipped rather than touched.
		for (int i = 0; i < deviceDependentControls.size(); i++) {
			Control control = deviceDependentControls.get(i);

			if (control != null) {
				if (!control.isDisposed()) {
					control.setEnabled(enabled);
				}
			}
		}
	}

	/**
	 * Method removeControls.
	 */
	public void removeControls() {
		// Only forgets the references; the widgets themselves are not disposed here, so their
		// owner must dispose them.
		deviceDependentControls.clear();
	}

	/**
	 * Returns the memory level enable options of the caches that support cache tag RAM decoding.
	 *
	 * @return the cache options with cache tag RAM decoding support
	 */
	protected ArrayList<IConfigOption_MemoryLevelEnable> getListOfConfigOptionsForCaches(CtrvDebugContext debugCtx) {
		ArrayList<IConfigOption_MemoryLevelEnable> result = new ArrayList<IConfigOption_MemoryLevelEnable>();

		// Set once any MEMORY_LEVEL_ENABLE entry is seen in a list, even if none of its caches
		// qualify, so later option lists are never examined.
		boolean memoryLevelOptionFound = false;
		ClientConfigOptions clientCfgOptions = debugCtx.getMemoryServer().getClientConfigOptions();

		// Disabled options and options that are not lists are skipped; with no match the result is
		// an empty list, never null.
		for (IConfigOption option : clientCfgOptions) {
			boolean isOptionEnabled = option.isOptionEnabled();

			if (isOptionEnabled) {
				if (option.getConfigOptionType() == EnumConfigOptionType.CONFIG_OPTION_LIST) {
					IConfigOptionList optionList = (IConfigOptionList) option;

					for (IConfigOption item : optionList) {
						if (item.getConfigOptionType() == EnumConfigOptionType.MEMORY_LEVEL_ENABLE) {
							memoryLevelOptionFound = true;
							IConfigOption_MemoryLevelEnable memLevelEnableOption = (IConfigOption_MemoryLevelEnable) item;
							MemoryTypeDescriptor memType = memLevelEnableOption.getMemoryTypeDescriptor();

							// An option is kept only when it is a cache and its memory type
							// reports tag RAM decoding support.
							if (memLevelEnableOption.isCache() && memType.isCacheTagRamDecodingSupported()) {
								result.add(memLevelEnableOption);
							}
						}
					}

					if (memoryLevelOptionFound) {
						// no need to continue, because we found what we are looking
						// for.
						break;
					}
				}
			}
		}

		// Runs only when the loop ends normally; an exception from the memory server skips the
		// release.
		clientCfgOptions.release();
		return result;
	}

	/**
	 * Creates the device dependent controls. This implementation only removes the existing controls.
	 *
	 * @param debugCtx - The current debug context - debugged process, current thread, current stack frame
	 */
	public void createDeviceDependentControls(CtrvDebugContext debugCtx) {
		// Subclasses that add controls are expected to start from this cleared list.
		removeControls();
	}
}
