/*
 * Starts MainActivity with READ_PHONE_STATE granted or not, then checks the SDK's static config
 * values, the first-start marker file, and whether login opens the SDK screen or shows the REFUSED
 * toast. In the denied cases the test calls onRequestPermissionsResult by hand with the recorded
 * request's code and permissions, then tries login again.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.flamingo.h5.MainActivity;
import com.lanbebex.sdk.Util.LTUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * SDK init from MainActivity's LanbeBexSdk.mInit: with READ_PHONE_STATE it completes at once;
 * without, it asks and login refuses until the grant comes through onRequestPermissionsResult.
 */
public class InitTest extends SdkTest {
    /**
     * The exact toast that failed init shows; all three tests compare against it in full.
     */
    private static final String REFUSED = "初始化失败，请重启游戏";

    @Test
    public void grantedInitCompletesAndMarksTheFirstStart() throws Exception {
        MainActivity main = startMain(true);
        assertEquals("10001", LanbeBexManager.getAppId());
        assertEquals("flamingo", LanbeBexManager.getAppTag());
        assertTrue(LanbeBexManager.isDebug());           // sdkId=1 in the config
        assertEquals(1, LTUtil.mId_auth);
        File marker = new File(main.getFilesDir(), "firstStart.txt");
        // waitUntil polls until the marker file appears, and only then is the first-start flag
        // checked.
        waitUntil(marker::exists);
        assertEquals(1, LTUtil.s_isfirstStart);

        click(main, "userLogin");
        // Not refused: the login click starts the SDK's screen instead.
        assertFalse(REFUSED.equals(toast()));
        next(main, LanbeBexActivity.class);
    }

    @Test
    public void deniedInitAsksThenCompletesOnTheGrant() throws Exception {
        MainActivity main = startMain(false);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Code 0 is the code that onRequestPermissionsResult is given below.
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Consumes that started activity, so the checks below see only what the login click
        // starts.
        shadowOf(main).getNextStartedActivity();         // the system's permission screen

        click(main, "userLogin");
        assertEquals(REFUSED, toast());
        // A refused login starts no activity.
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The grant is set on the shadow first, so any permission check made while the result is
        // handled sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idles so work posted by the result handler runs before login is tried again.
        idle();
        click(main, "userLogin");
        next(main, LanbeBexActivity.class);
    }

    @Test
    public void refusedPermissionToastsAndLoginKeepsRefusing() throws Exception {
        MainActivity main = startMain(false);
        // A denied result shows its own toast and leaves init incomplete, so the later login still
        // gets REFUSED.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", toast());
        click(main, "userLogin");
        assertEquals(REFUSED, toast());
    }
}
