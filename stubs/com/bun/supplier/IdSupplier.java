/*
 * Stand-in for the phone's advertising-id service (outside code): what it answers.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
