/*
 * Shows a plain Android dialog asking whether to exit the game and reports the choice through a
 * ResultCallback.
 */
package com.torvato.sdk.m.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torvato.sdk.framework.interfaces.ResultCallback;

public class MViewUtil {
    /**
     * The game's own exit dialog, for channels without one: exit answers onSuccess, cancel (or
     * back) answers onFail.
     */
    public static void showAndoridExit(Activity activity, final ResultCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only reports success and leaves the exit to the caller; the dialog
                        // closes by dismissal, which does not fire the cancel listener.
                        callback.onSuccess();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel, unlike a dismissal, fires the cancel listener, so this button
                        // and back share one path to onFail.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // The failure message is always the fixed text "cancel".
                        callback.onFail("cancel");
                    }
                })
                .show();
    }
}
