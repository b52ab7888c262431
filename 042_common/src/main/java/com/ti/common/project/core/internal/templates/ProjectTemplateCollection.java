package com.ti.common.project.core.internal.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.templates.ITemplateObject;
import com.ti.common.project.core.templates.ProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateGroup;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of all project templates, keyed by parents.
 * <p>
 * NOTE: THIS IS NOT THREAD SAFE!
 * </p>
 * NOTE: The sorting algorithm used requires a priori knowledge of hard coded categories.
 */
public class ProjectTemplateCollection {

    /**
     * A visitor that can traverse the ProjectTemplateCollection.
     */
    public interface IProjectTemplateCollectionVisitor {
        /**
         * Visit a group parent containing a group.
         * Called before the group's children are visited.
         * 
         * @param group - ProjectTemplateGroup.
         * @param parent - ProjectTemplateGroup.
         */
        void visit(ProjectTemplateGroup group, ProjectTemplateGroup parent);


        /**
         * Visit a group parent containing a template.
         * 
         * @param template - ProjectTemplateReference.
         * @param parent - ProjectTemplateGroup.
         */
        void visit(ProjectTemplateReference template, ProjectTemplateGroup parent);
    }

    /*
     * Sorting is implemented with a hard-coded algorithm.
     */
    private static final Comparator<ITemplateObject> COMPARATOR = new Comparator<ITemplateObject>() {

        // Order: templates before groups; among groups the empty group first, then basic, then
        // other last, then names; among templates the empty templates first, then names.
        public int compare(ITemplateObject o1, ITemplateObject o2) {

            // Exact class comparison, so subclasses of either type would fall into the
            // alphabetical branch.
            if (o1.getClass() != o2.getClass()) {
                // Templates BEFORE groups
                return (o1.getClass() == ProjectTemplateReference.class) ? -1 : +1;
            }

            // No sorting needed - same id

            if (o1.getId().equals(o2.getId())) {
                // Equal ids compare as equal, so the set holds one object per id after sorting.
                return 0;
            }

            String name1 = o1.getName();
            String name2 = o2.getName();

            if (o1.getClass() == ProjectTemplateGroup.class) {
                // Empty templates FIRST

                if (o1.getId().equals("com.ti.common.project.core.emptyProjectTemplates")) { //$NON-NLS-1$
                    return -1;
                }

                if (o2.getId().equals("com.ti.common.project.core.emptyProjectTemplates")) { //$NON-NLS-1$
                    return +1;
                }

                // Basic templates SECOND

                if (o1.getId().equals("com.ti.common.project.core.basicExampleTemplates")) { //$NON-NLS-1$
                    return -1;
                }

                if (o2.getId().equals("com.ti.common.project.core.basicExampleTemplates")) { //$NON-NLS-1$
                    return +1;
                }

                // Other templates LAST

                if (o1.getId().equals("com.ti.common.project.core.otherExampleTemplates")) { //$NON-NLS-1$
                    return +1;
                }

                if (o2.getId().equals("com.ti.common.project.core.otherExampleTemplates")) { //$NON-NLS-1$
                    return -1;
                }

                // Special-case SYS/BIOS and DSP/BIOS
                if (name1.startsWith("SYS/BIOS")) { //$NON-NLS-1$
                    // Renamed only for comparison so SYS/BIOS groups sort right before DSP/BIOS
                    // groups.
                    name1 = "SYS/BIOS 1"; //$NON-NLS-1$
                }

                if (name2.startsWith("SYS/BIOS")) { //$NON-NLS-1$
                    name2 = "SYS/BIOS 1"; //$NON-NLS-1$
                }

                if (name1.startsWith("DSP/BIOS")) { //$NON-NLS-1$
                    name1 = "SYS/BIOS 2"; //$NON-NLS-1$
                }

                if (name2.startsWith("DSP/BIOS")) { //$NON-NLS-1$
                    name2 = "SYS/BIOS 2"; //$NON-NLS-1$
                }
            }
            else if (o1.getClass() == ProjectTemplateReference.class) {
                // Special hard-coded ordering for "Empty" templates

                boolean empty1 = o1.getId().startsWith("com.ti.common.project.core.emptyProjectTemplate"); //$NON-NLS-1$
                if (empty1 != o2.getId().startsWith("com.ti.common.project.core.emptyProjectTemplate")) { //$NON-NLS-1$
                    return empty1 ? -1 : +1;
                }

                // Checked after the empty-project prefix, so those templates come first, then
                // these.
                boolean withMain1 = o1.getId().startsWith("com.ti.common.project.core.emptyProjectWithMainTemplate"); //$NON-NLS-1$
                if (withMain1 != o2.getId().startsWith("com.ti.common.project.core.emptyProjectWithMainTemplate")) { //$NON-NLS-1$
                    return withMain1 ? -1 : +1;
                }
            }

            // Purely alphabetical order
            return name1.compareTo(name2);
        }
    };

    /** The plugin used to look up template groups. */
    private static final CommonProjectCorePlugin REGISTRY = CommonProjectCorePlugin.getDefault();

    /** The catch-all group containing all other templates. */
    private final ProjectTemplateGroup otherExamplesGroup;

    /** Roots */
    private final Set<ProjectTemplateGroup> rootGroups = new LinkedHashSet<ProjectTemplateGroup>();

    /** Children (subset of groups or templates), keyed off their parent group. */
    private final Map<ProjectTemplateGroup, Set<ITemplateObject>> groupsToChildren =
        new LinkedHashMap<ProjectTemplateGroup, Set<ITemplateObject>>();

    /** Sorted copy of this collection; initialized lazily. */
    private final Map<ProjectTemplateGroup, Set<ITemplateObject>> groupsToChildren_sorted =
        new LinkedHashMap<ProjectTemplateGroup, Set<ITemplateObject>>();

    /** Inverse mapping for child-to-parent object queries. */
    private final Map<ITemplateObject, ProjectTemplateGroup> childrenToGroups =
        new LinkedHashMap<ITemplateObject, ProjectTemplateGroup>();

    /** Mapping between a template identifier and template. */
    private final Map<String, ProjectTemplateReference> templateIndex =
        new HashMap<String, ProjectTemplateReference>();


    /**
     * Constructor.
     * 
     * @param templates - Set of ProjectTemplate supplied by the extension points.
     * @param context - ProjectAttributes representing the target context this Selection Collection will be used
     *            with.
     * @param excludeFragmentTemplates - if true, fragment templates will be excluded from the list
     * @param excludeWholeTemplates - if true, whole templates will be excluded from the list
     */
    public ProjectTemplateCollection(Set<ProjectTemplate> templates, ProjectAttributes context, boolean excludeFragmentTemplates, boolean excludeWholeTemplates) {
        // Looked up once; templates without parents are placed in this group.
        otherExamplesGroup =
            REGISTRY.getProjectTemplateGroup("com.ti.common.project.core.otherExampleTemplates"); //$NON-NLS-1$

        // Iterate and build subsets of templates/hierarchy for later deployment
        for (ProjectTemplate template : templates) {

            // Output-type filtering comes before the fragment filters.
            if (!this.isRelevant(template, context)) {
                continue;
            }

            if (excludeFragmentTemplates && template.isFragment()) {
                continue;
            }

            // With both exclude flags set, nothing is added.
            if (excludeWholeTemplates && !template.isFragment()) {
                continue;
            }

            this.addTemplate(new ProjectTemplateReference(template, context));
        }

        // Perform the initial sorting
        sort(this.rootGroups);
    }


    /**
     * Add a template to be tracked by this Selection Collection.
     * 
     * @param template - the ProjectTemplateReference to add to the collection
     */
    public void addTemplate(ProjectTemplateReference template) {
        this.addObject(template, new HashSet<ProjectTemplateGroup>());

        String id = template.getId();
        // All variants share one index key, so the last one added wins for findTemplate.
        if (id.startsWith("com.ti.common.project.core.emptyProjectWithMainTemplate")) { //$NON-NLS-1$
            // Special hard-coding to workaround multiple "Empty project with main" templates. All of them
            // map to the same ID.
            id = "com.ti.common.project.core.emptyProjectWithMainTemplate"; //$NON-NLS-1$
        }

        this.templateIndex.put(id, template);
    }


    /**
     * Get all of the parentless groups (implicitly defined top level parent).
     * <p>
     * The result set is sorted.
     * 
     * @return Set of ProjectTemplateGroup
     */
    public Set<ProjectTemplateGroup> getRootGroups() {
        return Collections.unmodifiableSet(this.rootGroups);
    }


    /**
     * Get all children (can be a mixture of templates and groups) of this parent group.
     * <p>
     * The result set is sorted.
     * 
     * @param group - ProjectTemplateGroup representing the parent group to lookup
     * @return Set of ITemplateObject
     */
    public Set<ITemplateObject> getChildren(ProjectTemplateGroup group) {
        Set<ITemplateObject> children = this.groupsToChildren.get(group);
        if (children == null) {
            // An unknown group gets a new empty set that is not stored.
            return new HashSet<ITemplateObject>();
        }

        // The sorted copy is cached and never invalidated, so children added after the first query
        // may not appear in it.
        Set<ITemplateObject> children_sorted = this.groupsToChildren_sorted.get(group);
        if (children_sorted == null) {
            // Sort it when asked the first time
            this.groupsToChildren_sorted.put(group, children_sorted = sort(children));
        }

        return children_sorted;
    }


    /**
     * Find a parent for a given child (group or template).
     * <p>
     * <b>NOTE:</b> There is no fallback if the child has no direct parent.
     * 
     * @param object - the ITemplateObject to be mapped to a parent group.
     * @return ProjectTemplateGroup (or null if not found)
     */
    public ProjectTemplateGroup getGroup(ITemplateObject object) {
        // A child with several parents reports only the first one it was added under.
        return this.childrenToGroups.get(object);
    }


    /**
     * Get a ITemplateObject using a key. TEMPLATES ONLY.
     * 
     * @param id - String representation of the templates unique ID.
     * @return the matching ITemplateObject referenced by this key.
     */
    public ProjectTemplateReference findTemplate(String id) {
        return this.templateIndex.get(id);
    }


    /**
     * Visit all nodes in the collection with the supplied visitor.
     * 
     * @param v - the IProjectTemplateCollectionVisitor to receive visit callbacks.
     */
    public void accept(IProjectTemplateCollectionVisitor v) {
        for (ProjectTemplateGroup group : this.getRootGroups()) {
            this.visit(group, null, v);
        }
    }


    /**
     * Visit the ProjectTemplateGroup group and all its children, recursively.
     * 
     * @param group - the ProjectTemplateGroup to visit
     * @param parentGroup - the parent ProjectTemplateGroup of the group to be visited, may be null.
     * @param v - the IProjectTemplateCollectionVisitor
     */
    private void visit(ProjectTemplateGroup group, ProjectTemplateGroup parentGroup, IProjectTemplateCollectionVisitor v) {

        v.visit(group, parentGroup);

        // Children come back in sorted order, so visits follow COMPARATOR order.
        for (ITemplateObject child : this.getChildren(group)) {
            if (child instanceof ProjectTemplateGroup) {
                this.visit((ProjectTemplateGroup)child, group, v);
            }
            else if (child instanceof ProjectTemplateReference) {
                v.visit((ProjectTemplateReference)child, group);
            }
        }
    }


    /**
     * Add a group or template to the current collection.
     * @param object - the ITemplateObject to add.
     * @param recursionTrace - Set of recursively checked objects, for loop detection.
     */
    private void addObject(ITemplateObject object, Set<ProjectTemplateGroup> recursionTrace) {

        // Each declared parent receives the object, so one template can appear under several
        // groups.
        if (!object.getParentGroups().isEmpty()) {
            for (String parentGroupId : object.getParentGroups()) {

                ProjectTemplateGroup parentGroup =
                    REGISTRY.getProjectTemplateGroup(parentGroupId, true);

                this.addObject(object, parentGroup, recursionTrace);
            }
        }
        else {
            if (object instanceof ProjectTemplateReference) {
                // Otherwise template under other category
                this.addObject(object, this.otherExamplesGroup, recursionTrace);
            }
            else {
                // Root group without parents
                this.rootGroups.add((ProjectTemplateGroup)object);
            }
        }
    }


    /**
     * Add a group & parent group to the collection.
     * @param object - the object being added
     * @param parentGroup - the parent group
     * @param recursionTrace - the current recusion information
     */
    private void addObject(ITemplateObject object, ProjectTemplateGroup parentGroup, Set<ProjectTemplateGroup> recursionTrace) {

        // Downstream recursion
        if (!recursionTrace.contains(parentGroup)) {
            // Each branch gets its own copy of the trace, so a cycle stops recursion but sibling
            // branches are still walked.
            Set<ProjectTemplateGroup> downstreamTrace = new HashSet<ProjectTemplateGroup>(recursionTrace);
            downstreamTrace.add(parentGroup);

            // Parents are registered before the child, so a chain of groups ends at a parentless
            // root.
            this.addObject(parentGroup, downstreamTrace);
        }

        Set<ITemplateObject> children = this.groupsToChildren.get(parentGroup);
        if (children == null) {
            this.groupsToChildren.put(parentGroup, children = new LinkedHashSet<ITemplateObject>());
        }

        // Set insertion ignores duplicates when a group is reached again through another branch.
        children.add(object);

        ProjectTemplateGroup registeredParentGroup = this.childrenToGroups.get(object);
        // First parent wins and is never overwritten.
        if (registeredParentGroup == null) {
            this.childrenToGroups.put(object, parentGroup);
        }
    }


    /**
     * Determine if this ProjectTemplate is applicable given the supplied context.
     * 
     * @param template - the ProjectTemplate in question
     * @param context - the ProjectAttributes representing the target context this ProjectTemplate will be
     *            used with.
     * @return true iff this ProjectTemplate is applicable to the supplied context.
     */
    private boolean isRelevant(ProjectTemplate template, ProjectAttributes context) {
        // If the template has no OutputType it is relevant for SL, Executable and the default output type
        if (template.getOutputType() == null) {
            // Templates without an output type only fit these three output types.
            if (context.outputType == OutputType.EXECUTABLE || context.outputType == OutputType.STATIC_LIBRARY
                || context.outputType == OutputType.DEFAULT) {
                return true;
            }

            return false;
        }

        // Delegates to the template's output type, so a narrower type fits a wider context.
        return template.getOutputType().isSubTypeOf(context.outputType);
    }


    /**
     * Sorts the passed in set of ITemplateObject in place using the COMPARATOR.
     * 
     * @param set - the Set to be sorted.
     * @return the passed in set, now in sorted order.
     */
    @SuppressWarnings("unchecked")
    private static <T extends ITemplateObject> Set<T> sort(Set<T> set) {
        List<T> list = new LinkedList<T>(set);
        Collections.sort(list, COMPARATOR);

        // Refilled in place; this keeps order only because callers pass LinkedHashSet.
        set.clear();
        set.addAll(list);

        return set;
    }
}
