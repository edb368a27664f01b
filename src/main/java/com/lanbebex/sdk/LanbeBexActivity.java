/*
 * Hosts the SDK's screens in one container. onCreate picks the first screen from
 * LTUtil.s_acitvityType. Back presses go to that screen's onReturn, which decides whether the
 * activity closes.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Window;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.LTBaseFragment;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.PayViewFragment;

/**
 * The SDK's screens: the login screen, or the pay screen, as LTUtil.s_acitvityType says.
 */
public class LanbeBexActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window features requested
        // before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResId.getResId("layout", "lanbebex_activity"));
        LanbeBexManager.doDitchInit(this);

        // On re-creation the restored fragment is kept instead of being replaced by a fresh one.
        if (savedInstanceState == null) {
            Fragment fragment = LTUtil.s_acitvityType == LanbeBexManager.ACTIVITY_TYPE_LOGIN
                    ? new LoginViewFragment() : new PayViewFragment();
            getFragmentManager().beginTransaction().replace(ResId.getResId("id", "lanbebex_activity"), fragment).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getFragmentManager().findFragmentById(ResId.getResId("id", "lanbebex_activity"));
        // A fragment that handled back itself, for example by switching screens, keeps the
        // activity open.
        if (!(fragment instanceof LTBaseFragment) || !((LTBaseFragment) fragment).onReturn()) {
            finish();
        }
    }
}
