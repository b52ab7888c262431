/*
 * Contract for objects that release their resources once and report whether they have.
 */
package com.ti.uia.transport.jtag;

public interface IDisposable {

 

  boolean isDisposed();

 

  void dispose();
}
