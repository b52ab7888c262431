package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import org.w3c.dom.Element;

/**
 * Participant in the parsing of project specification (.projectspec) files.
 * <p>
 * Participants are contributed through the
 * <code>com.ti.common.project.core.projectSpecParserParticipants</code> extension point. The parser
 * hands each participant every element of a project's description, so that participants can convert
 * the element's type-specific data into standard data that is set on an
 * {@link IProjectCreationCommand} instance.
 */
public abstract class AProjectSpecParserParticipant {

    /**
     * Processes an element of a project's description and sets the resulting data on the given
     * command.
     *
     * @param element
     *            The element of the project's description (the <code>project</code> element or
     *            one of its children)
     * @param cmd
     *            The command that will create the project
     * @param callback
     *            The callback to use to report errors/warnings/status
     * @return <code>true</code> if processing succeeded, or <code>false</code> if it failed and the
     *         project must not be created; errors are reported to the callback.
     */
    public abstract boolean processElement(Element element, IProjectCreationCommand cmd, IServiceCallback callback);
}
