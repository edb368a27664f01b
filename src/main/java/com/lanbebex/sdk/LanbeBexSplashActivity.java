/*
 * Shows a full-screen splash made of drawables named lanbebex_splash_0, lanbebex_splash_1 and so
 * on, looked up by name at run time and shown one after another, each faded in, held and faded
 * out. When no first image exists, or the last one has played, control passes to the subclass
 * through onSplashStop; the subclass also supplies the background colour. The inAnimation flag
 * keeps a single image's animation chain running at a time. onResume and onPause forward to
 * TeaAgent only while LanbeBexManager.toutiao_is_open is set.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ss.android.common.applog.TeaAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class LanbeBexSplashActivity extends Activity
{
    private ImageView imageView;
    private RelativeLayout layout;
    /**
     * Drawable ids in display order, rebuilt by each startSplash call.
     */
    private List<Integer> resources = new ArrayList<Integer>();
    /**
     * True from the moment an image starts animating until its animation ends, so a second chain
     * cannot start on top of it.
     */
    private boolean inAnimation = false;
    
    protected void onCreate(Bundle savedInstanceState)
    { 
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startSplash();
    }
    
    // 启动闪屏
    public void startSplash(){
    	
    	// getIdentifier returns 0 when no drawable has that name, so a missing first image skips
    	// the splash entirely.
    	if (getResources().getIdentifier("lanbebex_splash_0", "drawable", getPackageName()) == 0)   // 无闪屏
    	{
    		onSplashStop();
    		return;
    	}
    	
        resources.clear();
        int index = 0;
        // Collects ids for consecutive indices and stops at the first gap: with images 0, 1 and 3
        // present, only 0 and 1 are shown.
        while (true)
        {
        	int id = getResources().getIdentifier("lanbebex_splash_" + index, "drawable", getPackageName());
        	index++;
        	if (id == 0) break;
            resources.add(id);                
        }
        
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getBackgroundColor());
        // Kept hidden until the first animation starts, so the empty layout never shows.
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams RelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(imageView, layoutParams);
        setContentView(layout, RelLayoutParams);
        this.startAnimationFrom(0);
    }
    
    public void stopSplash(){
    	
    	onSplashStop();
    }
    
    public abstract void onSplashStop();
    
    public abstract int getBackgroundColor();
    
    /**
     * Timeline per image: fade in over 0–500 ms, hold, then fade out from 1500 to 2000 ms. Passing
     * false to AnimationSet lets each part keep its own interpolator.
     */
    private static Animation getAnimation()
    {
        AlphaAnimation animationArrive = new AlphaAnimation(0f, 1f);
        animationArrive.setInterpolator(new DecelerateInterpolator());
        animationArrive.setDuration(500);
        AlphaAnimation animationLeave = new AlphaAnimation(1f, 0f);
        animationLeave.setInterpolator(new AccelerateInterpolator());
        animationLeave.setStartOffset(1500);
        animationLeave.setDuration(500);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animationArrive);
        set.addAnimation(animationLeave);
        return set;
    }

    private void startAnimationFrom(final int index)
    {
        // Running past the last index is the normal end of the sequence.
        if (resources.size() <= index)
        {
            this.onSplashStop();
            return;
        }
        if (this.inAnimation)
        {
            return;
        }
        this.inAnimation = true;
        imageView.setImageResource(resources.get(index));
        Animation animation = getAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) {
			}
			public void onAnimationRepeat(Animation anim) {
			}
			// Hides the layout between images, clears the guard, then recurses to the next index;
			// this callback is the only thing that advances the sequence.
			public void onAnimationEnd(Animation anim) {
		        layout.setVisibility(View.INVISIBLE);
		        inAnimation = false;
		        startAnimationFrom(index + 1);
			}
        });
        layout.startAnimation(animation);
        layout.setVisibility(View.VISIBLE);
    }
    
    
	protected void onResume()
	{
		super.onResume();
		if(LanbeBexManager.toutiao_is_open){
			Log.i("LanbebexSdk", "toutiao onResume()");
			TeaAgent.onResume(this);
		}
	}

	protected void onPause()
	{
		super.onPause();
		if(LanbeBexManager.toutiao_is_open){
			Log.i("LanbebexSdk", "toutiao onPause()");
			TeaAgent.onPause(this);
		}
	}

	/**
	 * Any result from a started activity replays the splash from the beginning.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		startSplash();
	}
	
}
