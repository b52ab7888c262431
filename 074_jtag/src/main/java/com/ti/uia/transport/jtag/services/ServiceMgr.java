/*
 * Declares an empty service manager class with no fields or methods.
 */
package com.ti.uia.transport.jtag.services;

public class ServiceMgr {
}
