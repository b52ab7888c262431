package com.ti.common.project.core.internal.templates;

import com.ti.common.project.core.initializer.Applicability;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.IProjectTemplateProvider;
import com.ti.common.project.core.templates.ProjectTemplate;

import java.util.HashSet;
import java.util.Set;

/**
 * A class containing logic to determine if the template or group represented by the current instance of this
 * object applies to a given context.
 */
public final class ProjectTemplateApplicability {

    /** collection of "when" conditions */
    private final Set<Applicability> when = new HashSet<Applicability>();

    /** collection of "except" conditions */
    private final Set<Applicability> except = new HashSet<Applicability>();

    /** collection of non-dynamic templates */
    private final Set<ProjectTemplate> templates = new HashSet<ProjectTemplate>();

    /** collection of template providers */
    private final Set<IProjectTemplateProvider> templateProviders = new HashSet<IProjectTemplateProvider>();


    /**
     * Add the collection of Applicability to the when list.
     * 
     * @param test - the Applicability to process.
     */
    public void addWhen(Set<Applicability> test) {
        // Conditions accumulate; repeated calls never clear earlier ones.
        this.when.addAll(test);
    }


    /**
     * Add the collection of Applicability to the except list.
     * 
     * @param test - the Applicability to process.
     */
    public void addExcept(Set<Applicability> test) {
        this.except.addAll(test);
    }


    /**
     * Evaluate this ProjectTemplateApplicability to see if it applies to the supplied context, returns true if
     * matches.
     * 
     * @param context - the ProjectAttributes to evaluate the conditions against.
     * @return true iff this ProjectTemplateApplicability applies to the target context
     */
    public boolean matches(ProjectAttributes context) {

        // Only need one positive match, use the presence of positive matchers to determine the default value
        // for matchFound.
        boolean matchFound = this.when.isEmpty();

        // Test all of the positive matchers
        for (Applicability when : this.when) {
            if (when.matches(context)) {
                matchFound = true;
                break;
            }
        }

        // Reject if not matched
        if (!matchFound) {
            return false;
        }

        // Check the negative matchers
        for (Applicability except : this.except) {
            // Exceptions always win over a positive match.
            if (except.matches(context)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Add the collection of Template to the templates list.
     * 
     * @param templates - the collection of ProjectTemplate
     */
    public void addTemplates(Set<ProjectTemplate> templates) {
        // Null is tolerated and ignored; an empty set is also a no-op.
        if (templates == null) {
            return;
        }

        this.templates.addAll(templates);
    }


    /**
     * Add the collection of TemplateProviders to the templateProviders list.
     * 
     * @param templateProviders - the collection of ProjectTemplateProvider
     */
    public void addTemplateProviders(Set<IProjectTemplateProvider> templateProviders) {
        if (templateProviders == null) {
            return;
        }

        this.templateProviders.addAll(templateProviders);
    }


    /**
     * Get the conditional templates set.
     * 
     * @param context - a ProjectAttributes representing the context
     * @return a set of ProjectTemplate that are applicable to the given context
     */
    public Set<ProjectTemplate> getTemplates(ProjectAttributes context) {
        // A fresh set per call; static templates are always included, whatever the context.
        Set<ProjectTemplate> applicableTemplates = new HashSet<ProjectTemplate>();

        applicableTemplates.addAll(this.templates);

        for (IProjectTemplateProvider templateProvider : this.templateProviders) {
            // Providers are queried on every call, so results can change with the context; null
            // from a provider is ignored.
            Set<ProjectTemplate> dynamicTemplates = templateProvider.getTemplates(context);
            if (dynamicTemplates != null) {
                applicableTemplates.addAll(dynamicTemplates);
            }
        }

        return applicableTemplates;
    }
}
