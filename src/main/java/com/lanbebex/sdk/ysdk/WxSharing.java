/*
 * Shares images and web pages to WeChat through one IWXAPI that init creates, so init must run
 * before either share method. Both share methods build a WXMediaMessage and pass it to send. send
 * adds a 120×120 thumbnail when an image decoded, tags the request with a transaction id and sends
 * it to the given scene.
 */
package com.lanbebex.sdk.ysdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sharing to WeChat through its open SDK. scene is one of SendMessageToWX.Req's WXScene values;
 * the images are files on the device.
 */
public class WxSharing {
    /**
     * Set to true once init has run, whatever registerApp answered; that answer is only logged.
     */
    public static boolean isRegister = false;
    private static IWXAPI s_api = null;

    public static void init(Activity activity, String appId) {
        // The third argument asks the WeChat SDK to check the app signature.
        s_api = WXAPIFactory.createWXAPI(activity, appId, true);
        boolean registered = s_api.registerApp(appId);
        Log.i("WxSharing", "registerApp " + appId + ": " + registered);
        isRegister = true;
    }

    public static void wxSharingImg(Activity activity, int scene, String img) {
        // decodeFile returns null for a missing or unreadable file; the image object then gets
        // null and send skips the thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(img);
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        send(msg, bitmap, scene, "img");
    }

    public static void wxSharingUrl(Activity activity, int scene, String titleImg, String title, String webUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // The title image serves only as the thumbnail; if it does not decode, the page is shared
        // without one.
        send(msg, BitmapFactory.decodeFile(titleImg), scene, "webpage");
    }

    private static void send(WXMediaMessage msg, Bitmap thumb, int scene, String type) {
        if (thumb != null) {
            // Scaled to exactly 120 by 120 whatever the source's aspect ratio, with filtering on.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type followed by the millisecond clock, such as "img" or
        // "webpage" plus that number.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = s_api.sendReq(req);
        Log.i("WxSharing", "sendReq " + type + " scene " + scene + ": " + sent);
    }
}
