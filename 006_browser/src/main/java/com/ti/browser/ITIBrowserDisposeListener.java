package com.ti.browser;

/**
 * This listener is executed before and after browser disposal.
 */
public interface ITIBrowserDisposeListener {
    /**
     * Called before the underlying browser is disposed, so the widget is still usable here.
     */
    void onDisposing();
    /**
     * Called after the underlying browser has been disposed.
     */
    void onDisposed();
}
