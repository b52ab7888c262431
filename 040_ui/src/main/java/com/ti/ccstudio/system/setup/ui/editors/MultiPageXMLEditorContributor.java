package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.ui.forms.editors.FormEditorGlobalActionContributor;

/**
 * Manages the installation/deinstallation of global actions for XML docuement editors.
 * Responsible for the redirection of global actions to the active editor.
 */

public class MultiPageXMLEditorContributor extends FormEditorGlobalActionContributor {
    
    public MultiPageXMLEditorContributor() {
        // The mnemonic '&' makes the P of "Plugin" the access key.
        super("&Plugin");
		createActions();
	}

    private void createActions() {
	}
    
}
