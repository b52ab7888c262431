package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

// Interface to Import Structure Provider whose elements are can be queried based on a strip level
interface ILeveledImportStructureProvider extends IImportStructureProvider {
    /**
     * The strip level is the number of leading path segments dropped when elements are queried.
     */
    public Object getRoot();
    public void setStrip(int level);
    public int getStrip();
    //close the archive
    public boolean closeArchive();
}
