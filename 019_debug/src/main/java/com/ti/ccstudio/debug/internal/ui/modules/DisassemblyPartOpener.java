/*
 * Opens the CDT disassembly view and positions it at the start address carried by
 * DisassemblyViewInitData. Opening and positioning run in one SafeRunnable through syncExec. The
 * opened part is returned, or null when the init data is of another type.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.modules.DisassemblyViewInitData;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class DisassemblyPartOpener extends WorkbenchPartOpener {

    @Override
    public IWorkbenchPart open(final IWorkbenchWindow window,
            final IPartInitData partInitData) {
        if (!(partInitData instanceof DisassemblyViewInitData)) {
            return null;
        }
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                // open view
                result = openView(window,
                        "org.eclipse.cdt.dsf.debug.ui.disassembly.view");
                // set address
                if (result != null && result instanceof DisassemblyPart) {
                    // The same address, converted from long through BigInteger.valueOf, is passed
                    // both to gotoAddress and to setGotoAddressPending.
                    long startAddress = ((DisassemblyViewInitData) partInitData)
                            .getStartAddress();
                    ((DisassemblyPart) result).gotoAddress(BigInteger
                            .valueOf(startAddress));
                    ((DisassemblyPart) result).setGotoAddressPending(BigInteger
                            .valueOf(startAddress));
                }
            }
        };
        syncExec(r);
        // Null when openView produced nothing.
        return (IWorkbenchPart) r.result;
    }

}
