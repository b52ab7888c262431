/*
 * Edits a rule-list build option as a checkbox tree of rule categories, with toggle buttons for
 * rule groups and a read-only text field that holds the resulting comma-separated command. The
 * groups, categories and rules come from XML meta-data, which init parses once into three
 * registries; doFillIntoGrid then builds the widgets from those registries. Every selection change
 * goes through the onGroupSelected and onRuleSelected handlers. These edit two sorted sets
 * (selected groups, and added or subtracted rules), drop entries that become redundant, then
 * redraw the tree and rebuild the string. Loading a stored value replays its tokens through the
 * same handlers, with redraws held back until the end.
 */
package com.ti.ccstudio.project.ui.internal.options;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.options.ToolTipProvider;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Field editor whose string value is the quoted command. init must run before the control is used,
 * because it sets the option, parses the meta-data and creates the widgets, in that order.
 */
public class RuleListOptionEditor extends StringFieldEditor implements ICustomBuildOptionEditor2 {
    /**
     * The build option being edited; it supplies the group box title, the tool tip, and the ID
     * that selects the output format.
     */
    private IOption option;
    /**
     * True for every option whose ID lacks ".CHECK_MISRA". In that case the command lists only
     * positive rule IDs (or just "all") instead of group IDs and "-" exclusions.
     */
    private boolean keepStrictlyPositiveFormat;

    /**
     * Command token that clears the selection; unlike "all", it never becomes a Group instance.
     */
    private static final String GROUP_ID__NONE = "none"; //$NON-NLS-1$
    private static final String GROUP_ID__ALL = "all"; //$NON-NLS-1$
    /**
     * The built-in group standing for every category; it sorts ahead of all other groups and has
     * its own toggle button.
     */
    private Group group_all;

    /**
     * Named set of rules that can be toggled at once. Equality and hash go by ID, and each
     * instance registers itself in groupRegistry when constructed, so createGroup finds it on
     * later lookups.
     */
    private class Group implements Comparable<Group> {
        public final String id;
        public final String name;
        /**
         * Filled by the Rule constructor for each rule whose group list contains this group,
         * including rules that inherited the list from their parent.
         */
        public final List<Rule> referencedRules = new LinkedList<>();

        public Group(final String id, final String name) {
            this.id = id;
            this.name = name;
            groupRegistry.put(this.id, this);
        }

        @Override
        public int hashCode() {
            return this.id.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof Group)) {
                return false;
            }
            final Group other = (Group) obj;
            return this.id.equals(other.id);
        }

        /**
         * Puts group_all first and orders the rest by ID string, which fixes the order of group
         * tokens in the command, e.g. "all,misc,style".
         */
        @Override
        public int compareTo(final Group other) {
            if (this == other) {
                return 0;
            }
            if (this == group_all) {
                return -1;
            }
            if (other == group_all) {
                return 1;
            }
            return this.id.compareTo(other.id);
        }
    }

    /**
     * Top-level rule with no parent; it is also registered in categoryRegistry, whose insertion
     * order gives the tree roots.
     */
    private class Category extends Rule {
        public Category(final String id, final String name, final List<Group> groups) {
            super(id, name, groups, null);
            categoryRegistry.put(this.id, this);
        }
    }

    /**
     * Node of the rule tree. As it is built, it registers itself in ruleRegistry and adds itself
     * to the referencedRules of each of its groups.
     */
    private class Rule implements Comparable<Rule> {
        public final String id;
        public final String name;
        public final Rule parentRule;
        public final String displayName;
        public final List<Group> groups = new LinkedList<>();
        public final List<Rule> childRules = new LinkedList<>();

        public Rule(final String id, final String name, final List<Group> groups, final Rule parentRule) {
            this.id = id;
            this.name = name;
            this.parentRule = parentRule;
            // Group names are joined with commas and the trailing comma is trimmed. So ID "1.2" in
            // groups named A and B with name "Loops" displays as "1.2 [A,B]: Loops", and with no
            // groups as "1.2: Loops".
            String groupList = new String();
            if (groups != null) {
                this.groups.addAll(groups);
                StringBuilder sbGroups = new StringBuilder();
                for (Group group : this.groups) {
                    sbGroups.append(group.name + ',');
                    group.referencedRules.add(this);
                }
                if (sbGroups.length() > 0) {
                    sbGroups.setLength(sbGroups.length() - 1);
                    groupList = MessageFormat.format(" [{0}]", sbGroups.toString()); //$NON-NLS-1$
                }
            }
            this.displayName = MessageFormat.format("{0}{1}: {2}", this.id, groupList, this.name); //$NON-NLS-1$
            // Categories pass through here too, so category and rule IDs share this registry and a
            // command token can name either.
            ruleRegistry.put(this.id, this);
        }

        @Override
        public int hashCode() {
            return this.id.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof Rule)) {
                return false;
            }
            final Rule other = (Rule) obj;
            return this.id.equals(other.id);
        }

        /**
         * Compares by rule ID, read as a version number.
         */
        @Override
        public int compareTo(final Rule other) {
            if (this == other) {
                return 0;
            }
            final Version v1 = Version.parse(this.id);
            final Version v2 = Version.parse(other.id);
            return v1.compareTo(v2);
        }
    }

    /**
     * A rule paired with whether the command adds or subtracts it. onRuleSelected removes the
     * opposite polarity instead of adding a second reference, so it never leaves both for one
     * rule.
     */
    private class RuleReference implements Comparable<RuleReference> {
        public final Rule rule;
        public final Boolean isAdded;

        public RuleReference(final Rule rule, final boolean isAdded) {
            this.rule = rule;
            this.isAdded = isAdded;
        }

        @Override
        public int hashCode() {
            // XORs the rule's ID hash with the flag's hash, so the two polarities of one rule get
            // different hashes.
            return this.rule.hashCode() ^ this.isAdded.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof RuleReference)) {
                return false;
            }
            final RuleReference other = (RuleReference) obj;
            if ((this.rule.equals(other.rule)) && (this.isAdded == other.isAdded)) {
                return true;
            }
            return false;
        }

        /**
         * Compares first by rule natural order then by the addition/subtraction
         * flag, so that subtracting a rule comes before adding it.
         */
        @Override
        public int compareTo(final RuleReference other) {
            if (this == other) {
                return 0;
            }
            final int ruleComparison = this.rule.compareTo(other.rule);
            if (ruleComparison != 0) {
                return ruleComparison;
            }
            return this.isAdded.compareTo(other.isAdded);
        }
    }

    //map indexed by group ID
    private final Map<String, Group> groupRegistry = new LinkedHashMap<>();
    //map indexed by category ID
    private final Map<String, Category> categoryRegistry = new LinkedHashMap<>();
    //map indexed by rule ID
    private final Map<String, Rule> ruleRegistry = new LinkedHashMap<>();

    /**
     * Group box that holds the tree, the button column, the label and the text. Both
     * adjusted-control getters return it.
     */
    private org.eclipse.swt.widgets.Group grpMain;
    private CheckboxTreeViewer tree;
    /**
     * Lets the handlers set toggle states from code, for example while a command is loading or
     * when "all" clears the others. It has no entry for "none", which is a push button.
     */
    private final Map<Group, Button> groupsToToggleButtons = new HashMap<>();

    /**
     * Returns false without creating any widget when the meta-data is null or fails to parse. The
     * 'all' group is created before parsing so it is first in groupRegistry. Tool tips are
     * attached only after createControl has built the tree, text and label.
     */
    @Override
    public boolean init(final IOption option, final String extraArgument, final String preferenceName,
            final Composite parent) {
        this.option = option;
        if (!option.getId().contains(".CHECK_MISRA")) { //$NON-NLS-1$
            this.keepStrictlyPositiveFormat = true;
        }


        // prepare 'all' group
        this.group_all = createGroup(GROUP_ID__ALL, ProjectUIMessages.ruleListOptionEditor_group_all);

        /*
           build group/rule tree
        */
        if (!parseMetaData(extraArgument)) {
            return false;
        }

        //Create the main field editor
        init(preferenceName, ProjectUIMessages.ruleListOptionEditor_label);
        createControl(parent);

        new ToolTipProvider(this.tree.getTree(), option.getToolTip());
        new ToolTipProvider(getTextControl(), option.getToolTip());
        new ToolTipProvider(getLabelControl(), option.getToolTip());
        return true;
    }

    /**
     * Returns grpMain, which contains the label and text as well as the tree and buttons.
     */
    @Override
    public Control getAdjustedLabelControl() {
        return this.grpMain;
    }

    @Override
    public Composite getAdjustedFieldEditorParent() {
        return this.grpMain;
    }

    /**
     * Returns no extra sources; init has already attached ToolTipProviders to the tree, text and
     * label.
     */
    @Override
    public Control[] getToolTipSources() {
        return null;
    }

    /**
     * Called through createControl during init. Builds a two-column group box with the tree and
     * button column on top and the inherited label and text row below.
     */
    @Override
    protected void doFillIntoGrid(final Composite parent, final int numColumns) {
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        /*
           grpMain
        */
        this.grpMain = new org.eclipse.swt.widgets.Group(parent, SWT.NONE);
        this.grpMain.setText(this.option.getName());
        this.grpMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, numColumns, 1));
        this.grpMain.setLayout(new GridLayout(2, false));


        /*
           cmp
        */
        final Composite cmp = new Composite(this.grpMain, SWT.NONE);
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final GridLayout glCmp = new GridLayout(2, false);
        glCmp.marginWidth = 0;
        glCmp.marginHeight = 0;
        cmp.setLayout(glCmp);

        /* tree */
        this.tree = new CheckboxTreeViewer(cmp, SWT.BORDER);
        final GridData gdTree = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The small height hint keeps the tree from requesting its full content height; the fill
        // and grab flags let it grow into the space available.
        gdTree.heightHint = 20;
        this.tree.getControl().setLayoutData(gdTree);
        // Roots are the categories in parse order, children come from childRules, and the input
        // object itself is ignored.
        this.tree.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(final Object inputElement) {
                return RuleListOptionEditor.this.categoryRegistry.values().toArray();
            }

            @Override
            public boolean hasChildren(final Object element) {
                return !((Rule) element).childRules.isEmpty();
            }

            @Override
            public Object[] getChildren(final Object element) {
                return ((Rule) element).childRules.toArray();
            }

            @Override
            public Object getParent(final Object element) {
                return ((Rule) element).parentRule;
            }

            @Override
            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
                //empty
            }

            @Override
            public void dispose() {
                //empty
            }
        });
        // Each expansion reapplies check and gray states from the command sets, so rules shown by
        // the expansion reflect the current command.
        this.tree.addTreeListener(new ITreeViewerListener() {
            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                updateRuleTree();
            }

            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                //empty
            }
        });
        this.tree.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                return ((Rule) element).displayName;
            }
        });

        // A user check or uncheck on any node becomes an add or a subtract of that rule in the
        // command.
        this.tree.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(final CheckStateChangedEvent event) {
                final Rule rule = (Rule) event.getElement();
                onRuleSelected(rule, event.getChecked());
            }
        });
        this.tree.setInput(this.categoryRegistry);
        if (this.tree.getExpandedElements().length > 0) {
            this.tree.reveal(this.tree.getExpandedElements()[0]); //ensure scrolled to top of scrollbar
        }

        /*
         * buttons
         */
        final Composite cmpButtons = new Composite(cmp, SWT.NONE);
        cmpButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        final GridLayout glCmpButtons = new GridLayout();
        glCmpButtons.marginWidth = 0;
        glCmpButtons.marginHeight = 0;
        cmpButtons.setLayout(glCmpButtons);

        /* "none" button */
        final Button btnNone = new Button(cmpButtons, SWT.PUSH);
        btnNone.setText(ProjectUIMessages.ruleListOptionEditor_btn_none);
        btnNone.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnNone), -1));
        btnNone.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                onGroupSelected_none(true);
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });

        /* "all" group-button */
        final Button btnAll = new Button(cmpButtons, SWT.TOGGLE);
        btnAll.setText(ProjectUIMessages.ruleListOptionEditor_btn_all);
        btnAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnAll), -1));
        btnAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                onGroupSelected_all(btnAll.getSelection());
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });
        this.groupsToToggleButtons.put(this.group_all, btnAll);

        /* other group-buttons */
        for (final Group group : this.groupRegistry.values()) {
            if (group == this.group_all) {
                continue;
            }
            final Button btnGroup = new Button(cmpButtons, SWT.TOGGLE);
            btnGroup.setText(group.name);
            btnGroup.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnGroup), -1));
            btnGroup.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    onGroupSelected(group, btnGroup.getSelection());
                }

                @Override
                public void widgetDefaultSelected(final SelectionEvent e) {
                    widgetSelected(e);
                }
            });
            this.groupsToToggleButtons.put(group, btnGroup);
        }

        /* spacer */
        CommonUIUtil.createSpace(cmpButtons);

        /* "expand all" button */
        final Button btnExpandAll = new Button(cmpButtons, SWT.PUSH);
        btnExpandAll.setText(CommonUIMessages.btnExpandAll_label);
        btnExpandAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnExpandAll), -1));
        btnExpandAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                RuleListOptionEditor.this.tree.expandAll();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });

        /* "collapse all" button */
        final Button btnCollapseAll = new Button(cmpButtons, SWT.PUSH);
        btnCollapseAll.setText(CommonUIMessages.btnCollapseAll_label);
        btnCollapseAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnCollapseAll), -1));
        btnCollapseAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                RuleListOptionEditor.this.tree.collapseAll();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });

        /*
         * text control
         */
        CommonUIUtil.createSpace(this.grpMain);
        super.doFillIntoGrid(this.grpMain, 2);
        CommonUIUtil.createSpace(parent);
        getTextControl().setEditable(false);
    }

    /**
     * The superclass first fills the text from the preference store. The string is then parsed
     * into the command sets and rewritten from them, so redundant tokens are dropped.
     */
    @Override
    protected void doLoad() {
        super.doLoad();
        loadRuleCommandString(getStringValue());
    }

    /**
     * Same as doLoad, applied to the default value.
     */
    @Override
    protected void doLoadDefault() {
        super.doLoadDefault();
        loadRuleCommandString(getStringValue());
    }

    //### Command Logic ##########################################################################

    //sorted sets of rules/groups that have been added to the command
    private final Set<Group> command_groups = new TreeSet<>();
    /**
     * Ordered by rule ID through Rule.compareTo and then by flag, with a subtraction before an
     * addition of the same rule. This is the order updateRuleTree applies references and the
     * string lists them.
     */
    private final Set<RuleReference> command_rules = new TreeSet<>();

    /**
     * Deselects a group, then drops each rule reference that is now redundant, together with its
     * descendants' references. It iterates a copy because the recursive removal edits
     * command_rules. Example: with groups {G} and rules {-5}, where 5 is in G, removing G leaves
     * no groups, so isRedundant(-5) is true and -5 goes.
     */
    private void removeFromRuleCommand(final Group group) {
        this.command_groups.remove(group);
        for (final RuleReference ruleReference : new LinkedList<>(this.command_rules)) {
            if (isRedundant(ruleReference)) {
                removeFromRuleCommand(ruleReference.rule);
            }
        }
    }

    /**
     * Removes both polarities of the rule and, recursively, of every descendant.
     */
    private void removeFromRuleCommand(final Rule rule) {
        this.command_rules.remove(new RuleReference(rule, true));
        this.command_rules.remove(new RuleReference(rule, false));
        for (final Rule childRule : rule.childRules) {
            removeFromRuleCommand(childRule);
        }
    }

    /**
     * Set while loadRuleCommandString replays tokens. The tree redraw and the string rebuild
     * return early until its finally block runs them once.
     */
    private boolean isLoading;

    /**
     * Recomputes every check state in layers, each overriding the one before: 'all' sets every
     * category subtree, each selected group checks its rules with their descendants, then each
     * rule reference sets its subtree. Example: with only 'all' and -1.2, every category is
     * checked, then 1.2's subtree is unchecked and its ancestors turn gray.
     */
    private void updateRuleTree() {
        if (this.isLoading) {
            return;
        }
        // Clears old gray marks; only ancestors of rule references are grayed again below.
        this.tree.setGrayedElements(new Object[0]);
        final boolean allGroupSelected = this.command_groups.contains(this.group_all);
        for (final Category category : this.categoryRegistry.values()) {
            this.tree.setSubtreeChecked(category, allGroupSelected);
        }

        //each rule in each selected group is checked
        for (final Group group : this.command_groups) {
            // referencedRules also holds rules that inherited the group, so those are checked even
            // without their parent being in it.
            for (final Rule groupRule : group.referencedRules) {
                updateRuleTree_setChecked(groupRule, true);
            }
        }
        //each added rule is checked, each subtracted rule is unchecked
        for (final RuleReference ruleReference : this.command_rules) {
            updateRuleTree_setChecked(ruleReference.rule, ruleReference.isAdded.booleanValue());

            //gray the parent if their children and siblings are in different states
            Rule ruleParent = ruleReference.rule.parentRule;
            while (ruleParent != null) {
                // currentState ends up as the children's common state. It cannot stay null,
                // because the walk starts at the parent of a referenced rule, which has at least
                // that child.
                Boolean currentState = null;
                boolean gray = false;
                final List<Rule> childRules = ruleParent.childRules;
                for (final Rule childRule : childRules) {
                    final boolean state = this.tree.getChecked(childRule);
                    if (currentState == null) {
                        currentState = state;
                        continue;
                    }
                    if (currentState.booleanValue() != state) {
                        gray = true;
                        break;
                    }
                }
                if (gray) {
                    // setGrayChecked both checks and grays the parent, marking a mixed subtree.
                    this.tree.setGrayChecked(ruleParent, true);
                } else {
                    this.tree.setChecked(ruleParent, currentState.booleanValue());
                }
                ruleParent = ruleParent.parentRule;
            }
        }
    }

    /**
     * Checks/unchecks a rule and all of its children in the rule tree.
     */
    private void updateRuleTree_setChecked(final Rule rule, final boolean state) {
        this.tree.setChecked(rule, state);
        for (final Rule childRule : rule.childRules) {
            updateRuleTree_setChecked(childRule, state);
        }
    }

    /**
     * Updates the text control to reflect the current command in the rule tree.
     */
    private void updateRuleCommandString() {
        if (this.isLoading) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        // Full format: group IDs in group order, then rule IDs with subtracted ones prefixed by
        // '-'. For example, "misc,-1.2" means group misc without rule 1.2.
        if (!this.keepStrictlyPositiveFormat) {
            for (final Group group : this.command_groups) {
                sb.append(group.id + ',');
            }
            for (final RuleReference ruleReference : this.command_rules) {
                if (!ruleReference.isAdded) {
                    sb.append('-');
                }
                sb.append(ruleReference.rule.id + ',');
            }
        } else {
            final boolean allGroupSelected = this.command_groups.contains(this.group_all);
            // 'all' with no exceptions is written as the single token "all". Anything else is
            // expanded into an explicit set of positive rule IDs.
            if (!allGroupSelected || !this.command_rules.isEmpty()) {
                //build a strictly positive rule list
                final Set<Rule> rules = new TreeSet<>();

                if (allGroupSelected) {
                    // With 'all' selected, the categories alone stand for every rule.
                    rules.addAll(this.categoryRegistry.values());
                }
                for (final Group group : this.command_groups) {
                    rules.addAll(group.referencedRules);
                }
                for (final RuleReference ruleReference : this.command_rules) {
                    if (ruleReference.isAdded) {
                        rules.add(ruleReference.rule);
                    } else {
                        removeRuleFromStrictlyPositiveSet(ruleReference.rule, rules);
                    }
                }
                //convert to string
                for (final Rule rule : rules) {
                    sb.append(rule.id + ',');
                }
            } else {
                sb.append(this.group_all.id + ',');
            }
        }
        // An empty selection gives a null value rather than empty quotes. Otherwise the trailing
        // comma is cut and the list is quoted with the project utility.
        String command = null;
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            command = CTIProjectCoreUtils.quote(sb.toString());
        }
        setStringValue(command);
    }

    /**
     * Subtracts a rule from a set in which a listed rule covers its subtree. If the rule itself is
     * listed, it is simply removed. Otherwise its parent is removed the same way, and the parent
     * is replaced by the rule's siblings. Example: {1} minus 1.2, where 1 has children 1.1, 1.2
     * and 1.3, removes 1 and adds 1.1 and 1.3, giving {1.1,1.3}. A deeper rule splits each level
     * on the way back down.
     */
    private static void removeRuleFromStrictlyPositiveSet(final Rule rule, final Set<Rule> rules) {
        if (rules.remove(rule)) {
            return;
        }
        final Rule parentRule = rule.parentRule;
        if (parentRule != null) {
            removeRuleFromStrictlyPositiveSet(parentRule, rules);
            for (final Rule sibling : parentRule.childRules) {
                if (sibling != rule) {
                    rules.add(sibling);
                }
            }
        }
    }

    /**
     * Rebuilds the command sets from a stored string by replaying each token through the handlers
     * the buttons and tree use, so the redundancy rules apply while loading. Example: "all,-1.2"
     * selects the all group, then subtracts 1.2. A null string leaves both sets empty and skips
     * the redraw.
     */
    private void loadRuleCommandString(final String commandString) {
        this.command_groups.clear();
        this.command_rules.clear();

        if (commandString == null) {
            return;
        }
        this.isLoading = true;
        try {
            // Splits on commas with any surrounding whitespace, so "a , b" gives "a" and "b".
            final String[] tokens = CTIProjectCoreUtils.unquote(commandString).split("\\s*,\\s*"); //$NON-NLS-1$
            for (String token : tokens) {
                boolean isAdded = true;
                // A leading '-' marks a subtraction and is stripped before lookup. "-none" reaches
                // a handler that ignores it, while "-all" deselects the all group.
                if (!(isAdded = !token.startsWith("-"))) { //$NON-NLS-1$
                    token = token.substring(1);
                }
                if (GROUP_ID__NONE.equals(token)) {
                    onGroupSelected_none(isAdded);
                    continue;
                }
                if (GROUP_ID__ALL.equals(token)) {
                    onGroupSelected_all(isAdded);
                    continue;
                }
                //load the token both as group ID and as rule ID
                final Group group = this.groupRegistry.get(token);
                if (group != null) {
                    onGroupSelected(group, isAdded);
                }
                final Rule rule = this.ruleRegistry.get(token);
                if (rule != null) {
                    onRuleSelected(rule, isAdded);
                }
            }
        }
        finally {
            // Runs even if a handler throws, so the flag is reset and the tree and text are
            // redrawn once from whatever was loaded.
            this.isLoading = false;
            updateRuleTree();
            updateRuleCommandString();
        }
    }

    /**
     * Resets to an empty command, clearing both sets and every toggle including 'all'. It is
     * called with false only for a "-none" token, which changes nothing.
     */
    private void onGroupSelected_none(final boolean isAdded) {
        if (!isAdded) {
            return;
        }
        this.command_groups.clear();
        this.command_rules.clear();
        for (final Button toggleButton : this.groupsToToggleButtons.values()) {
            toggleButton.setSelection(false);
        }
        updateRuleTree();
        updateRuleCommandString();
    }

    /**
     * Selecting 'all' makes it the only group and drops every rule exception. Deselecting it keeps
     * the other groups and drops only the references that become redundant.
     */
    private void onGroupSelected_all(final boolean isAdded) {
        final Button btnAll = this.groupsToToggleButtons.get(this.group_all);
        btnAll.setSelection(isAdded);
        if (isAdded) {
            this.command_groups.clear();
            this.command_groups.add(this.group_all);
            //all rules pertaining to a selected group are excluded from the command
            this.command_rules.clear();
            for (final Map.Entry<Group, Button> e : this.groupsToToggleButtons.entrySet()) {
                final Group group = e.getKey();
                final Button toggleButton = e.getValue();
                if (group != this.group_all) {
                    toggleButton.setSelection(false);
                }
            }
        } else {
            removeFromRuleCommand(this.group_all);
        }
        updateRuleTree();
        updateRuleCommandString();
    }

    /**
     * Adds or removes one group and syncs its toggle. Adding under a bare 'all' is refused and the
     * toggle released, because every rule is already selected. Once 'all' has exceptions, adding a
     * group restores its rules, because their references are dropped below.
     */
    private void onGroupSelected(final Group group, final boolean isAdded) {
        final Button btnGroup = this.groupsToToggleButtons.get(group);
        btnGroup.setSelection(isAdded);

        if (isAdded) {
            //if the "all" group is selected without rule exceptions, then do nothing
            if (this.command_groups.contains(this.group_all)) {
                if (this.command_rules.isEmpty()) {
                    btnGroup.setSelection(false);
                    return;
                }
            }
            //add the group
            this.command_groups.add(group);
        } else {
            removeFromRuleCommand(group);
        }
        //all rules pertaining to the group are excluded from the command
        for (final Rule groupRule : group.referencedRules) {
            removeFromRuleCommand(groupRule);
        }
        updateRuleTree();
        updateRuleCommandString();
    }

    /**
     * First cancels an opposite reference if one exists, which returns the rule to its inherited
     * state. Otherwise it records the new reference, unless groups or an ancestor already give
     * that state. Descendant references are then dropped, since the rule now decides them.
     * Example: with only 'all', unchecking 1.2 adds -1.2, and checking it again just removes -1.2.
     */
    private void onRuleSelected(final Rule rule, final boolean isAdded) {
        final RuleReference addedRule = new RuleReference(rule, true);
        final RuleReference subtractedRule = new RuleReference(rule, false);
        if (isAdded) {
            //if the opposite rule is present, then remove it
            if (!this.command_rules.remove(subtractedRule)) {
                //if this rule is redundant, then no update is needed
                if (!isRedundant(addedRule)) {
                    //add new rule
                    this.command_rules.add(addedRule);
                }
            }
        } else {
            //if the opposite rule is present, then remove it
            if (!this.command_rules.remove(addedRule)) {
                //if this rule is redundant, then no update is needed
                if (!isRedundant(subtractedRule)) {
                    //add new rule
                    this.command_rules.add(subtractedRule);
                }
            }
        }
        //remove redundant children
        for (final Rule childRule : rule.childRules) {
            removeFromRuleCommand(childRule);
        }

        updateRuleTree();
        updateRuleCommandString();
    }

    //decides whether a new ruleReference decision is redundant,
    //i.e. if a parent element or a group has already been checked, accordingly
    private boolean isRedundant(final RuleReference ruleReference) {
        //for each ancestor of the checked/unchecked node
        Rule parentRule = ruleReference.rule.parentRule;
        // The nearest ancestor with a reference decides, whatever the groups say. Example: with
        // {+1, -1.2}, +1.2.3 meets -1.2 first and is not redundant; with {+1} alone, it is
        // redundant.
        while (parentRule != null) {
            //if an ancestor is already present in the same state then it is redundant
            if (this.command_rules.contains(new RuleReference(parentRule, ruleReference.isAdded))) {
                return true;
            }
            //if an ancestor is already present in the opposite state then this rule is not redundant
            if (this.command_rules.contains(new RuleReference(parentRule, !ruleReference.isAdded))) {
                return false;
            }
            parentRule = parentRule.parentRule;
        }

        //if no ancestor is in the command list, then the command list could be strictly empty
        if (this.command_groups.isEmpty()) {
            return !ruleReference.isAdded;
        }

        //if no ancestor is in the command list, then
        //if the "[all]" group is listed then the command list is strictly positive
        if (this.command_groups.contains(this.group_all)) {
            return ruleReference.isAdded;
        }
        //else if one of the rule's groups is selected
        boolean isRedundant = !ruleReference.isAdded;
        for (final Group group : ruleReference.rule.groups) {
            if (this.command_groups.contains(group)) {
                isRedundant = ruleReference.isAdded;
                break;
            }
        }

        //a redundant rule must also have only redundant children
        if (isRedundant) {
            //find at least one child that is not redundant
            for (final Rule childRule : ruleReference.rule.childRules) {
                if (!isRedundant(new RuleReference(childRule, ruleReference.isAdded))) {
                    //if one exists then the rule is not redundant
                    return false;
                }
            }
        }
        return isRedundant;
    }

    //### Meta-data XML parsing #################################################################

    private boolean parseMetaData(String metaData) {
        // A null argument or a parse failure returns false, which makes init stop before building
        // any widget; parse errors are logged.
        if (metaData == null) {
            return false;
        }

        //brings in the root element
        metaData = MessageFormat.format("<body>{0}</body>", metaData); //$NON-NLS-1$

        //prepare document
        final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // The body wrapper lets several top-level elements parse as one document; getBytes
            // encodes it with the platform default charset.
            final Document doc = docBuilder.parse(new ByteArrayInputStream(metaData.getBytes()));

            final Element root = doc.getDocumentElement();
            if (root == null) {
                return false;
            }

            // load groups
            Node groupNode;
            // Groups are read first, from any depth, so the groups attributes of categories and
            // rules can resolve their IDs. Elements missing id or name are skipped.
            final NodeList groupNodes = root.getElementsByTagName("group"); //$NON-NLS-1$
            for (int i = 0; i < groupNodes.getLength(); i++) {
                groupNode = groupNodes.item(i);
                final String id = extractAttribute(groupNode, "id"); //$NON-NLS-1$
                final String name = extractAttribute(groupNode, "name"); //$NON-NLS-1$
                if ((id != null) && (name != null)) {
                    createGroup(id, name);
                }
            }

            // load categories
            Node categoryNode;
            // Categories are also found at any depth. Only each category's direct rule children
            // are read, recursively, by extractChildRules.
            final NodeList categoryNodes = root.getElementsByTagName("category"); //$NON-NLS-1$
            for (int i = 0; i < categoryNodes.getLength(); i++) {
                categoryNode = categoryNodes.item(i);
                final String id = extractAttribute(categoryNode, "id"); //$NON-NLS-1$
                final String name = extractAttribute(categoryNode, "name"); //$NON-NLS-1$
                final String groups = extractAttribute(categoryNode, "groups"); //$NON-NLS-1$
                if ((id != null) && (name != null)) {
                    // A category's groups come only from its own attribute, because a null parent
                    // disables inheritance.
                    final Category category = createCategory(id, name, extractGroups(groups, null));
                    category.childRules.addAll(extractChildRules(category, categoryNode));
                }
            }
            return true;
        }
        catch (final Exception x) {
            ProjectCorePlugin.log(x);
        }
        return false;
    }

    /**
     * Builds the rule subtree under parentNode depth first. It keeps only direct child nodes named
     * rule that have both id and name, and the returned list keeps document order, which becomes
     * the tree's child order.
     */
    private List<Rule> extractChildRules(final Rule parentRule, final Node parentNode) {
        final List<Rule> childRules = new LinkedList<>();

        // load rules that are children of the parent node
        Node childNode;
        Rule childRule;
        final NodeList ruleNodes = parentNode.getChildNodes();
        for (int i = 0; i < ruleNodes.getLength(); i++) {
            childNode = ruleNodes.item(i);
            if ("rule".equals(childNode.getNodeName())) { //$NON-NLS-1$
                String id = extractAttribute(childNode, "id"); //$NON-NLS-1$
                String name = extractAttribute(childNode, "name"); //$NON-NLS-1$
                String groups = extractAttribute(childNode, "groups"); //$NON-NLS-1$
                if ((id != null) && (name != null)) {
                    // When the parent has a non-empty group list, the child inherits it and its
                    // own groups attribute is ignored.
                    childRule = createRule(id, name, extractGroups(groups, parentRule), parentRule);
                    childRule.childRules.addAll(extractChildRules(childRule, childNode));
                    childRules.add(childRule);
                }
            }
        }
        return childRules;
    }

    /**
     * Resolves a comma list of group IDs such as "misc, style" against groupRegistry, dropping
     * unknown IDs. When inheriting, it returns the parent's list itself, which the Rule
     * constructor copies into its own list.
     */
    private List<Group> extractGroups(final String encodedGroupList, final Rule parentRule) {
        if ((parentRule != null) && (!parentRule.groups.isEmpty())) {
            //rules inherit the groups of their parent
            return parentRule.groups;
        }
        final List<Group> groups = new LinkedList<>(); //groups read from the XML
        if (encodedGroupList == null) {
            return groups;
        }
        Group group;
        for (final String groupId : encodedGroupList.split("\\s*,\\s*")) { //$NON-NLS-1$
            group = this.groupRegistry.get(groupId);
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Returns null when the attribute is absent. Callers skip elements lacking id or name, and
     * treat a missing groups attribute as no groups.
     */
    private static String extractAttribute(final Node node, final String attributeName) {
        final Node attributeNode = node.getAttributes().getNamedItem(attributeName);
        if (attributeNode == null) {
            return null;
        }
        return attributeNode.getNodeValue();
    }

    //### Registries Methods #####################################################################

    private Group createGroup(final String id, final String name) {
        Group instance = this.groupRegistry.get(id);
        if (instance == null) {
            instance = new Group(id, name);
        }
        return instance;
    }

    /**
     * Same get-or-create pattern; a repeated category ID keeps the name and groups read first.
     */
    private Category createCategory(final String id, final String name, final List<Group> groups) {
        Category instance = this.categoryRegistry.get(id);
        if (instance == null) {
            instance = new Category(id, name, groups);
        }
        return instance;
    }

    /**
     * Same get-or-create pattern; a repeated rule ID keeps the first name, groups and parent.
     */
    private Rule createRule(final String id, final String name, final List<Group> groups, final Rule parentRule) {
        Rule instance = this.ruleRegistry.get(id);
        if (instance == null) {
            instance = new Rule(id, name, groups, parentRule);
        }
        return instance;
    }
}
