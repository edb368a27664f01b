/*
 * Splash screen built on LanbeBexSplashActivity that starts the H5 MainActivity when the splash
 * stops, shown on a white background.
 */
package com.torvato.channel.lanbebex;

import android.content.Intent;
import android.graphics.Color;

import com.flamingo.h5.MainActivity;
import com.lanbebex.sdk.LanbeBexSplashActivity;

public class SplashActivity extends LanbeBexSplashActivity {
    @Override
    public void onSplashStop() { //设置完成后进入下一个activity
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    @Override //设置background颜色
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
