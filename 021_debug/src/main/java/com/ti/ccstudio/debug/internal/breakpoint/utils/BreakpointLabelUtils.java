/*
 * Builds the display text for a debugger breakpoint from its type code, symbol info, address and
 * state. getBreakpointText asks getBreakpointText_ for a base label, then appends a
 * hardware/software and disabled suffix. getBreakpointText_ picks one of three public builders by
 * type code, or falls back to the marker's message. Each builder fills a StringBuffer through the
 * append helpers. The first part is written bare, and a later part is wrapped in parentheses only
 * when the buffer already holds text.
 */
package com.ti.ccstudio.debug.internal.breakpoint.utils;

import com.ti.ccstudio.debug.dsf.extensions.model.IAddress;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Utility class to get the proper label for a breakpoint.
 */
public class BreakpointLabelUtils {
    /**
     * Flag to indicate that Breakpoint labels should
     *        be shown as a fully qualified string or factored to
     *        remove redundant pieces.
     */
    public static boolean isShowQualifiedNames = false;

    /**
     * @param bp
     * @return true if the breakpoint type supports the location
     * @throws CoreException
     */
    public static boolean hasLocationLabel(ICCSBreakpoint bp) throws CoreException {
        // These are the same three type codes that getBreakpointText_ hands to a label builder;
        // every other type reports no location label.
        switch (bp.getType()) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * @param bp
     * @return breakpoint label.
     * @throws CoreException
     */
    public static String getBreakpointText(ICCSBreakpoint bp, boolean qualified) throws CoreException {

        String label = getBreakpointText_(bp, qualified);
        if (!Messages.Breakpoint__InvalidMarkerLabel.equals(label)) {
            String postfix = "";
            boolean hw = bp.isHardware();
            boolean enabled = bp.isEnabled();
            if (hw) {
                postfix += "H/W BP";
            } else {
                postfix += "S/W BP";
            }
            if (!enabled) {
                postfix += " - disabled";
            }
            if (postfix.length() > 0) {
                label += " [" + postfix + "]";
            }
        }
        return label;
    }

    private static String getBreakpointText_(ICCSBreakpoint bp, boolean qualified) throws CoreException {
        switch (bp.getType()) {
            case 1:
                return getAddressTypeBreakpointText(bp, qualified);
            case 2:
                return getSourceTypeBreakpointText(bp, qualified);
            case 3:
                return getSymbolicTypeBreakpointText(bp, qualified);
            default:
                // Types with no builder fall back to the marker's "message" attribute. When that
                // attribute is null, the invalid-marker label is returned, and getBreakpointText
                // then adds no suffix.
                String message = (String) bp.getMarker().getAttribute("message");
                if (message != null) {
                    return message;
                }
                return Messages.Breakpoint__InvalidMarkerLabel;
        }
    }

    /**
     * @param bp
     * @return source type breakpoint label.
     * @throws CoreException
     */
    public static String getSourceTypeBreakpointText(ICCSBreakpoint bp, boolean qualified) throws CoreException {
        ISymbolInfo info = bp.getSymbolInfo();
        StringBuffer label = new StringBuffer();
        appendSourceLabel(label, info, qualified, false);
        // The symbol name is parenthesized only when the source part wrote something. If the
        // symbol info is null, both helpers append nothing and the label is empty.
        appendSymbolicLabel(label, info, qualified, (label.length() > 0));
        return label.toString();
    }

    /**
     * @param bp
     * @return symbol type breakpoint label.
     * @throws CoreException
     */
    public static String getSymbolicTypeBreakpointText(ICCSBreakpoint bp, boolean qualified) throws CoreException {
        ISymbolInfo symbolInfo = bp.getSymbolInfo();
        IAddress address = bp.getAddress();
        StringBuffer label = new StringBuffer();
        appendSymbolicLabel(label, symbolInfo, qualified, false);
        // An address holding Long.MAX_VALUE is handled like a missing address, so the label then
        // shows only the symbol name.
        if (address != null && address.getValue().longValue() != Long.MAX_VALUE) {
            appendAddressLabel(label, address, qualified, (label.length() > 0));
        }
        return label.toString();
    }

    /**
     * @param bp
     * @return address type breakpoint label.
     * @throws CoreException
     */
    public static String getAddressTypeBreakpointText(ICCSBreakpoint bp, boolean qualified) throws CoreException {
        ISymbolInfo symbolInfo = bp.getSymbolInfo();
        IAddress address = bp.getAddress();
        StringBuffer label = new StringBuffer();
        // Here the address comes first and the symbol name follows in parentheses, the reverse of
        // the symbolic-type order.
        appendAddressLabel(label, address, qualified, false);
        appendSymbolicLabel(label, symbolInfo, qualified, (label.length() > 0));

        return label.toString();
    }

    protected static StringBuffer appendSourceLabel(StringBuffer label, ISymbolInfo info, boolean qualified,
            boolean parenthized) {

        // A null info appends nothing. The same buffer is returned so that calls can be chained.
        if (info != null) {
            String filePath = info.getFilePath();
            Integer lineNumber = info.getLineNumber();

            if (parenthized) {
                label.append(" (");
            }
            if (!qualified) {
                // Unqualified labels keep only the last path segment; for example,
                // "/src/app/main.c" becomes "main.c".
                label.append(new Path(filePath).lastSegment());
            } else {
                label.append(filePath);
            }

            label.append(", line ");
            label.append(lineNumber);
            if (parenthized) {
                label.append(") ");
            }
        }
        return label;
    }

    protected static StringBuffer appendSymbolicLabel(StringBuffer label, ISymbolInfo info, boolean qualified,
            boolean parenthized) {
        if (info != null) {
            String name = info.getName();
            // Names that are null, empty or only whitespace are skipped entirely, so no empty "()"
            // appears in the label.
            if (name != null && name.trim().length() > 0) {
                if (parenthized) {
                    label.append(" (");
                }
                label.append(name);
                if (parenthized) {
                    label.append(") ");
                }
            }
        }
        return label;
    }

    protected static StringBuffer appendAddressLabel(StringBuffer label, IAddress address, boolean qualified,
            boolean parenthized) {
        if (address != null) {
            if (parenthized) {
                label.append(" (");
            }
            // The address is always shown in its hex form, whether the label is qualified or not.
            label.append(address.toHexString());
            if (parenthized) {
                label.append(") ");
            }
        }
        return label;
    }

}
