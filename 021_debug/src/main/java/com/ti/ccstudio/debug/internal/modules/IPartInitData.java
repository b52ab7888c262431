/*
 * Common contract by which each view's init data supplies its thread context.
 */
package com.ti.ccstudio.debug.internal.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

public interface IPartInitData
{
    ThreadDMContext getThreadContext();
}
