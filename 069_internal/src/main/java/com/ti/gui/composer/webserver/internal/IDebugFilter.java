/*
 * Categories passed with each debug message to tag it as WebSocket or HTTP output.
 */
package com.ti.gui.composer.webserver.internal;

public enum IDebugFilter {
    WEB_SOCKET, HTTP
}
