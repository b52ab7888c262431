/*
 * Names the kinds of status icon a display can show.
 */
package com.ti.uia.autostart.enums;

public enum EnumStatusIcon
{
   NONE, INFO, INFO_WITH_LABEL, PROGRESS, WARNING, ERROR
};
