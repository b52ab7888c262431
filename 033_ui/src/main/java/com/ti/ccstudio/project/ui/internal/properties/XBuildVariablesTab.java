/*
 * Extends the build-variables tab so that it flags a configuration for rebuild when its user
 * variables changed while the page was open. updateData snapshots the variables of the shown
 * configuration as a set of name-and-value descriptors. performOK and performApply run the base
 * logic, take a fresh snapshot and compare the two sets. If they differ, the rebuild state is set
 * on the configuration, or on a combined one for multi-configuration descriptions.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.common.ui.util.CommonUIUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICMultiConfigDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.MultiConfiguration;
import org.eclipse.cdt.managedbuilder.ui.properties.CPropertyVarsTab;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class XBuildVariablesTab extends CPropertyVarsTab {

	/**
	 * A single supplier shared by all instances, fetched once when the class loads.
	 */
	private static final IUserVarSupplier REGISTRY = CCorePlugin.getUserVarSupplier();
	/**
	 * Null until updateData runs. While it is null, OK and Apply never request a rebuild.
	 */
	private Set<VarDescriptor> originalVariables;
	
	/**
	 * Two descriptors are equal when both the name and the value match. A list-typed variable uses
	 * its string list and any other variable its string value. Example: NAME=a and NAME=b differ,
	 * so changing a value counts as a change.
	 */
	private class VarDescriptor {
		private final ICdtVariable var;

		public VarDescriptor(ICdtVariable var) {
			this.var = var;
		}

		@Override
		public int hashCode() {
			try {
				Object value = CdtVariableResolver.isStringListVariable(var.getValueType()) ? var.getStringListValue()
						: var.getStringValue();

				return var.getName().hashCode() ^ value.hashCode();
			} catch (CdtVariableException e) {
				// If the value can't be read, an identity hash keeps the descriptor usable in a
				// HashSet, but it then matches only itself.
				return System.identityHashCode(this);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// An exact class check, so no other class ever compares equal.
			if (obj.getClass() != VarDescriptor.class)
				return false;
			VarDescriptor other = (VarDescriptor) obj;
			try {
				Object this_value = CdtVariableResolver.isStringListVariable(var.getValueType()) ? var
						.getStringListValue() : var.getStringValue();
				Object other_value = CdtVariableResolver.isStringListVariable(other.var.getValueType()) ? other.var
						.getStringListValue() : other.var.getStringValue();

				if (var.getName().equals(other.var.getName()) && this_value.equals(other_value))
					return true;
				else
					return false;
			} catch (CdtVariableException e) {
				// An unreadable value makes the two descriptors unequal, so the sets differ and a
				// rebuild is requested.
				return false;
			}
		}
	}
	
	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		try {
			GridLayout glParent = (GridLayout) usercomp.getParent().getLayout();
			glParent.marginWidth = 10;
			glParent.marginHeight = 10;

			GridLayout gl = (GridLayout)usercomp.getLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;

			// Make Buttons align to the top
			gl = (GridLayout) buttoncomp.getLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			
			// Synchronize all button widths
			for(Control c : buttoncomp.getChildren()) {
				// Every child is cast to Button. Any other control throws and ends the tweaks
				// through the catch.
				Button btn = (Button) c;
				GridData gd = (GridData) btn.getLayoutData();
				gd.widthHint = CommonUIUtil.computeWidthHint(btn);
			}
		}
		catch (Exception e) {
			//
		}
	}
	
	public void updateData(ICResourceDescription cfgd) {
		super.updateData(cfgd);
		// The snapshot is taken after the base update, so it reflects the configuration now shown.
		originalVariables = getVariables(cfgd.getConfiguration());
	}
	
	protected void performOK() {
		super.performOK();
		Set<VarDescriptor> variables = getVariables(getResDesc().getConfiguration());
		
		// Sets compare descriptors, so an added, removed, renamed or revalued variable sets the
		// rebuild state.
		if (originalVariables != null && !originalVariables.equals(variables)) {
			getCfg(getResDesc().getConfiguration()).setRebuildState(true);
		}
	}

	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		super.performApply(src, dst);
		Set<VarDescriptor> variables = getVariables(src.getConfiguration());
		
		// The new snapshot is read from src, but the rebuild flag is set on dst's configuration.
		if (originalVariables != null && !originalVariables.equals(variables)) {
			getCfg(dst.getConfiguration()).setRebuildState(true);
		}
	}

	private Set<VarDescriptor> getVariables(ICConfigurationDescription cfg) {
		Set<VarDescriptor> vars = new HashSet<VarDescriptor>();

		for(ICdtVariable var : REGISTRY.getMacros(cfg)) {
			vars.add(new VarDescriptor(var));
		}
		
		return vars;
	}
	
	private static IConfiguration getCfg(ICConfigurationDescription cfgd) {
		// A multi-config description is wrapped in a MultiConfiguration built from its items. A
		// single description is mapped through ManagedBuildManager.
		if (cfgd instanceof ICMultiConfigDescription) {
			ICConfigurationDescription[] cfds = (ICConfigurationDescription[])((ICMultiConfigDescription) cfgd).getItems();
			return new MultiConfiguration(cfds);
		}
		return ManagedBuildManager.getConfigurationForDescription(cfgd);
	}
}
