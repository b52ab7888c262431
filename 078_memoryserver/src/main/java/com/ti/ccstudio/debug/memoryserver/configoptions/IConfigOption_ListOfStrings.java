package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * A list option whose entries are shown by their names.
 */
public interface IConfigOption_ListOfStrings extends IConfigOptionList {
}
