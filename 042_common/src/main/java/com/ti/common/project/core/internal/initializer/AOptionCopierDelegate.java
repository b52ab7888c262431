package com.ti.common.project.core.internal.initializer;

import com.ti.common.project.core.Version;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Abstract class for option copiers, responsible for the copy of
 * options and option-values from different ToolChains and versions.
 */
public abstract class AOptionCopierDelegate {

    /**
     * Convert source tool option ids to target tool option ids.
     * @param s_id Source option id to convert.
     * @param t_tool Target tool.
     * @return Target option id.
     */
    public String convertOptionId(String s_id, ITool t_tool) {
        // Identity by default: the source id is used unchanged on the target tool, which holds
        // only when both tools share option ids.
        return s_id;
    }

    /**
     * Convert option values from source tool for target tool option.
     * @param s_id Source tool's option id.
     * @param value Option value to convert.
     * @param t_tool Target tool.
     * @param s_tool Source tool.
     * @return Converted option value to be applied for the target tool's option.
     */
    public Object convertOptionValue(
            String s_id, Object value, ITool t_tool, ITool s_tool) {
        // The value passes through untouched; subclasses override when the target option expects a
        // different form or type.
        return value;
    }

    /**
     * Convert enumeration literal from source tool option to a corresponding one on the target tool option.
     * @param s_id Source tool's option id.
     * @param literal Source tool's option enumeration literal.
     * @param t_tool Target tool.
     * @return Converted target tool option literal.
     */
    public String convertEnumeratedLiteral(String s_id, String literal, ITool t_tool) {
        // Unmapped literals are returned as is, so the target option must already define the same
        // enumeration literal.
        return literal;
    }

    /**
     * Allows alternative logic to replace the default algorithm to copy options between
     * different tool versions.
     *
     * @param t_tool Target tool.
     * @param s_tool Source tool.
     * @param initializer The copier which is using this delegate.
     * @return True if all the options and values for the given Tool were copied and no other
     * action should be performed.
     */
    public boolean copyBuildOptions(ITool t_tool, ITool s_tool, AConfigurationInitializer initializer) {
        // Returning false lets the initializer go on with its default copy; return true only when
        // every option of the tool was copied here.
        return false;
    }

    /* String Handling, delegated to the Configuration Initializer */
    protected static String extractOptionTag(String id) {
        // These helpers only forward to the initializer so option-id parsing stays in one place
        // for copiers and initializers alike.
        return AConfigurationInitializer.extractOptionTag(id);
    }

    protected static String replaceOptionVersion(String id, Version version) {
        return AConfigurationInitializer.replaceOptionVersion(id, version);
    }

    protected static String stripNumericTags(String id) {
        return AConfigurationInitializer.stripNumericTags(id);
    }

    protected static List<String> splitString(String string) {
        return AConfigurationInitializer.splitString(string);
    }

    protected static String mergeTokens(List<String> tokens) {
        return AConfigurationInitializer.mergeTokens(tokens);
    }
}
