package com.ti.ccstudio.multi.purpose.view.ui;

import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.ccstudio.multi.purpose.view.model.ContributorDetails;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * This class is the handler for "Load GEL File" command. When user clicks on "Load GEL File" command,
 * then execute() method will be called by the command infra. The logic here is that the handler
 * locates the action contributor among the contributed items and calls its run method. The contributor
 * that supports "Load GEL File" is responsible to implement the run method and handle the action.
 */

public class OpenGelFileHandler extends AbstractHandler {

    /**
     * Looks up the contributor registered under the GEL files view label and delegates to its
     * run(); nothing happens if the map is null or has no such entry.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Map<String, ContributorDetails> contributions = TargetSpecificPlugin.getContributedItems();
        if (contributions != null && contributions.get(TargetSpecificViewMessages.GelFilesView_Label) != null) {
            contributions.get(TargetSpecificViewMessages.GelFilesView_Label).run();
        }

        // Handlers return null when they have no result to report.
        return null;
    }

}
