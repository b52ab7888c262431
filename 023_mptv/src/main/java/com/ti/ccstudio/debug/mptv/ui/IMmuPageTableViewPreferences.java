package com.ti.ccstudio.debug.mptv.ui;

/**
 * IMmuPageTableViewPreferences.Java
 */
public interface IMmuPageTableViewPreferences
{
}
