/*
 * Stand-in for the phone's advertising-id service (outside code). The device's id is made once
 * and kept; before JLibrary.InitEntry the service answers that it cannot load (1008615).
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static String s_oaid = null;

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        if (!JLibrary.s_entered) {
            return 1008615;
        }
        if (s_oaid == null) {
            s_oaid = UUID.randomUUID().toString();
        }
        listener.OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return s_oaid;
            }
        });
        return 0;
    }
}
