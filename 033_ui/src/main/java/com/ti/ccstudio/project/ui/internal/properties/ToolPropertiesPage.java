/*
 * Builds one property page per managed-build tool and wraps it in a preference-tree node. The node
 * id is the id of the tool's root superclass. Its label is a fixed key for compiler, linker and
 * archiver roots, or a prefixed tool name for any other tool. Node.enable hides or restores the
 * node's sub-nodes and marks the page title. The page creates the tool's settings viewer and
 * points the shared XToolSettingsPrefStore at the tool. On Defaults it removes the options the
 * tool holds itself.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.ui.internal.properties.temp.BuildToolSettingUI;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.properties.BasePropertyNode;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractToolSettingUI;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolListElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceNode;

/**
 * A preference page for a tool
 */
public class ToolPropertiesPage extends BaseBuildOptionsPropertiesPage {
    public static class Node extends BasePropertyNode {
        private final ITool tool;
        /**
         * A non-empty list means the sub-nodes are currently hidden. A node with no sub-nodes
         * looks the same as an enabled one, so each disable call on it sets the title again.
         */
        private final List<IPreferenceNode> hiddenSubNodes = new LinkedList<IPreferenceNode>();

        public Node(ITool tool, IConfiguration cfg, IResource res,
                BasePropertyNode parent) {
            super(composeId(tool), parent);
            this.tool = tool;
            // The page is created here, so each node owns one page for its tool, configuration and
            // resource.
            setPage(new ToolPropertiesPage(tool, cfg, res));
        }

        public ITool getTool() {
            return tool;
        }

        @Override
        public String getLabel() {
            String toolType = CTIProjectCoreUtils.getRootSuperClass(tool)
                    .getId();
            // Example: a tool whose root superclass is the base linker tool gets "12", while a
            // tool named "Hex" with any other root gets "14_Hex".
            if ("com.ti.ccstudio.buildDefinitions.baseCompilerTool"
                    .equals(toolType))
                return "10";
            else if ("com.ti.ccstudio.buildDefinitions.baseLinkerTool"
                    .equals(toolType))
                return "12";
            else if ("com.ti.ccstudio.buildDefinitions.baseArchiverTool"
                    .equals(toolType))
                return "13";
            else
                return "14_" + tool.getName();
        }

        /**
         * Static because the constructor calls it inside the super() argument, before any field is
         * set.
         */
        public static String composeId(ITool tool) {
            return CTIProjectCoreUtils.getRootSuperClass(tool).getId();
        }

        public void enable(boolean enable) {
            // Sub-nodes are restored only if something was hidden, so repeated enable(true) calls
            // change nothing.
            if (enable && !hiddenSubNodes.isEmpty()) {
                for (IPreferenceNode subNode : hiddenSubNodes) {
                    add(subNode);
                }
                // Clearing the list lets the next disable capture the sub-nodes again.
                hiddenSubNodes.clear();
                getPage().setTitle(tool.getName());
            } else {
                // Only the first disable captures sub-nodes. A second disable while hidden would
                // read an empty getSubNodes and overwrite the saved list, and the isEmpty check
                // prevents that.
                if (!enable && hiddenSubNodes.isEmpty()) {
                    hiddenSubNodes.addAll(Arrays.asList(getSubNodes()));
                    for (IPreferenceNode subNode : hiddenSubNodes) {
                        remove(subNode);
                    }
                    getPage().setTitle(
                            tool.getName() + "  [Disabled]");
                }
            }
        }

    }

    private ToolPropertiesPage(ITool tool, IConfiguration cfg, IResource res) {
        super(tool, cfg, res);
        setTitle(tool.getName());

        /*
         * If it is a single tool then no Defaults and Apply button needed
         */
        if (checkElement() && isForProject())
            noDefaultAndApplyButton();
    }

    @Override
    protected AbstractToolSettingUI createViewer() {
        return new BuildToolSettingUI(configuration,
                this.tool.getParentResourceInfo(), this.tool);
    }

    @Override
    protected void resetPreferenceStore() {
        // The tool is also passed as the option category, which relies on the tool object
        // implementing IOptionCategory, or the cast throws.
        XToolSettingsPrefStore.getDefault().setSelection(getResDesc(),
                new ToolListElement(tool), (IOptionCategory) tool, this);
    }

    public void performApply() {
        // nothing to apply
    }

    /**
     * Performs special processing when this page's Defaults button has been
     * pressed.
     */
    @Override
    public void performDefaults() {

        // A custom build step keeps its command and pattern. For any other tool, both are set to
        // null.
        if (!tool.getCustomBuildStep()) {
            tool.setToolCommand(null);
            tool.setCommandLinePattern(null);
        }

        // Only options whose holder is this tool are removed, so options held elsewhere stay.
        // getOptions returns an array, so removing inside the loop does not disturb the iteration.
        for (IOption op : tool.getOptions()) {
            if (op.getOptionHolder() == tool)
                tool.removeOption(op);
        }

        // Marking the viewer dirty before setValues makes it reload its widgets from the reset
        // tool and treat the page as changed.
        viewer.setDirty(true);
        viewer.setValues();
    }

}
