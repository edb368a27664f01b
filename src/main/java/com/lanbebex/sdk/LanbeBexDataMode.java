/*
 * Names the three cases a caller picks between: role created, server entered, level changed.
 */
package com.lanbebex.sdk;

public enum LanbeBexDataMode {
    CREATE_ROLE,
    ENTER_SERVER,
    LEVEL_UPDATE
}
