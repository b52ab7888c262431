/*
 * Drives setBasicConfig through a chain of dynamic-proxy fakes. The editor hands out a composite,
 * and the composite hands out the device table for ITable lookups and a do-nothing fake for any
 * other control type. The table records which rows get checked. Its handler keeps one shared row
 * list, so the first table call that is not findRow narrows the list, and the assertion shows
 * which row setChecked then picked.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ti.ccstudio.scripting.ui.control.IComposite;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.view.IEditor;

import org.junit.Test;

/**
 * The basic configuration of a target configuration editor: the device typed into the filter is
 * checked in the device table, which refreshes after the filter text is typed.
 */
public class TargetConfigurationrServiceTest {

    @Test
    public void checksTheTypedDeviceOnceTheFilteredTableIsShown() throws Exception {
        // the device table lists every device until a wait for its content (setChecked waits too)
        // sees the filtered table
        final List<String> rows = new ArrayList<String>(Arrays.asList("CC2640", "MSP430F5529", "TMS320F28335"));
        // Row names passed to setChecked, in call order; the assertion expects exactly one.
        final List<String> checked = new ArrayList<String>();
        InvocationHandler table = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Narrowing runs before the method is handled, so a setChecked call already sees
                // the filtered list, while findRow alone never narrows it.
                if (!method.getName().equals("findRow")) {
                    rows.retainAll(Arrays.asList("TMS320F28335"));
                }
                if (method.getName().equals("findRow")) {
                    // Example: findRow of TMS320F28335 returns 2 while all three rows are listed
                    // and 0 once the list is narrowed; a name not in the list returns -1.
                    return rows.indexOf(args[0]);
                } else if (method.getName().equals("setChecked")) {
                    // The index is read in the current list, so after narrowing only index 0
                    // resolves to a row.
                    checked.add(rows.get((Integer) args[0]));
                }
                return null;
            }
        };
        final Object deviceTable = fake(ITable.class, table);
        final Object comp = fake(IComposite.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().startsWith("findControl")) {
                    Class<?> type = (Class<?>) args[0];
                    return type == ITable.class ? deviceTable : fake(type, null);
                }
                return null;
            }
        });
        IEditor editor = fake(IEditor.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getName().equals("getControl") ? comp : null;
            }
        });

        new TargetConfigurationrService(null).setBasicConfig(editor, "Texas Instruments XDS110 USB Debug Probe",
                "TMS320F28335", false);

        assertEquals("[TMS320F28335]", checked.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        // A null handler falls back to one that answers null for every method.
        return (T) Proxy.newProxyInstance(TargetConfigurationrServiceTest.class.getClassLoader(), new Class<?>[] { type },
                handler != null ? handler : new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
    }
}
