package com.ti.ccstudio.project.core.internal.tools;

/**
 * Participant in codegen tool discovery.
 * <p>
 * Participant implementors need to be registered with the extension point with
 * unique id {@code "com.ti.ccstudio.project.core.codegenToolDiscoveryParticipants"} in
 * order to be notified of start and completion of codegen tool discovery
 * initialization. The implementing class is given by the {@code class}
 * attribute.
 * 
 * <p>
 * Participant order is undefined since participants will be lazily loaded
 * from the extension registry. They are stored in a list without any order
 * applied.
 * 
 */
public interface ICodegenToolDiscoveryParticipant {
    /**
     * Invoked before the codegen tool discovery manager is initialized.
     * <p>
     * Any initialization in this callback cannot depend on the discovered
     * tools.
     */
    void preInitialize();

    /**
     * Invoked after the codegen tool discovery manager is initialized.
     * <p>
     * At that time, the discovered tools are available.
     */
    void postInitialize();
}
