/*
 * Stand-in for the phone's advertising-id service (outside code): how it answers.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
