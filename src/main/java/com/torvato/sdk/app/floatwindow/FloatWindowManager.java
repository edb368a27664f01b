/*
 * Shows a draggable floating button in the activity's own window through WindowManager, with a
 * popup menu and a message popup next to it. getInstance keeps one manager per live activity.
 * showIfEnabled checks FloatConfig, and showFloat builds the popups, inflates the button, places
 * it at a saved or configured position and starts a 3-second auto-hide timer. Touch handling moves
 * the window and saves each position, snaps it to the nearest side edge on release, and turns
 * small movements into clicks that toggle the menu. Timers and the menu post message codes 2, 3
 * and 4 to FloatHandler.
 */
package com.torvato.sdk.app.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.torvato.sdk.confuse.config.SdkConfig;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.view.common.RelativePopupWindow;

public class FloatWindowManager {

    /**
     * Last raw finger position or starting position; isOnRightSide and isTapGesture both read it.
     */
    private float posX;
    private float posY;
    /**
     * Touch offset inside the view at ACTION_DOWN, subtracted while dragging so the grabbed point
     * stays under the finger.
     */
    private float downX;
    private float downY;
    /**
     * Raw screen point of ACTION_DOWN, compared with posX and posY on release to detect a tap.
     */
    private float rawDownX;
    private float rawDownY;

    private FloatMenuView menuView;
    private FloatMessageView messageView;

    /**
     * On finish, autoHideTimer posts code 4 after 100 ms. messageTimer dismisses the message popup
     * after 2 s.
     */
    private AutoHideTimer autoHideTimer;
    private MessageHideTimer messageTimer;

    /**
     * Filled in by initViews, so initViews must run before initLayoutParams reads them.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    RelativePopupWindow menuPopup;
    RelativePopupWindow messagePopup;

    View floatView;
    ImageView outButton;
    private ImageView logoButton;
    private ImageView logoRight;
    private ImageView logoLeft;

    private static FloatWindowManager instance;

    private WindowManager.LayoutParams layoutParams;
    /**
     * Guards against adding the view twice: showIfEnabled sets it and hide clears it.
     */
    private Boolean isOpen = false;
    /**
     * True once setViewsVisible collapsed the button to its side logo; showFloat resets it.
     */
    private Boolean isCollapsed = false;
    private WindowManager windowManager;
    // message codes are handled by FloatHandler
    private Handler handler = new FloatHandler(this);
    private FloatConfig floatConfig;
    Activity activity;

    public FloatWindowManager(Context context) {
        this.activity = (Activity) context;
        floatConfig = new FloatConfig(activity);
        if (context == null)
            System.out.println("FloatManager Context为空");
    }

    private void showOutButton() {
        outButton.setVisibility(View.VISIBLE);
        // Grows from 80% to full size around the centre over 300 ms, the reverse of
        // playShrinkAnimation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        outButton.startAnimation(scaleAnimation);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // TYPE_APPLICATION attaches to the activity's window. The flags keep the button from
        // taking focus and let touches outside it reach the game.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int intFloatSite = SdkConfig.getSdkFloatPosition(activity);

        int displayWidth = 0, displayHeight = 0;
        // Position codes place the button at the left or right edge and the top, middle or bottom.
        // On a 1080x1920 screen, code 4 gives x 1080, y 960; code 0 and any unknown code leave
        // 0,0.
        switch (intFloatSite) {
            case 0:
                break;
            case 1:
                displayHeight = screenHeight / 2;
                break;
            case 2:
                displayHeight = screenHeight;
                break;
            case 3:
                displayWidth = screenWidth;
                break;
            case 4:
                displayWidth = screenWidth;
                displayHeight = screenHeight / 2;
                break;
            case 5:
                displayHeight = screenHeight;
                displayWidth = screenWidth;
        }

        // The configured position holds only until a position is saved (NaN until then).
        posX = Float.isNaN(floatConfig.getSavedX()) ? displayWidth : floatConfig.getSavedX();
        posY = Float.isNaN(floatConfig.getSavedY()) ? displayHeight : floatConfig.getSavedY();

        layoutParams.x = (int) posX;
        layoutParams.y = (int) posY;
        // Runs on every showFloat; only the isOpen check in showIfEnabled prevents a second
        // addView.
        windowManager.addView(floatView, layoutParams);
    }

    private boolean isOnRightSide() {
        // Integer division: with screenWidth 1081 the midpoint is 540, so posX 541 counts as the
        // right side.
        return posX > screenWidth / 2;
    }

    private void playShrinkAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        outButton.startAnimation(scaleAnimation);
        // ShrinkAnimationListener is told when the 300 ms shrink ends.
        scaleAnimation.setAnimationListener(new ShrinkAnimationListener(FloatWindowManager.this));
    }

    public void hide() {
        if (isOpen) {
            isOpen = false;
            removeViews();
        }
    }

    public void removeViews() {
        try {
            // The popups are those built by showFloat. Exceptions are printed and not rethrown, so
            // hide leaves isOpen false even if removal fails.
            if (activity != null && windowManager != null && floatView != null) {
                if (autoHideTimer != null) autoHideTimer.cancel();
                if (menuPopup.isShowing()) menuPopup.dismiss();
                if (messagePopup.isShowing()) messagePopup.dismiss();
                windowManager.removeView(floatView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showIfEnabled() {
        System.out.println("是否打开悬浮窗:" + floatConfig.isFloatEnabled());
        if (floatConfig.isFloatEnabled() && !isOpen) {
            isOpen = true;
            showFloat();
        }
    }

    protected void toggleMenu() {
        if (activity != null && menuPopup != null) {

            if ((messagePopup != null || messagePopup.isShowing())) {
                messagePopup.dismiss();
                messageTimer.cancel();
            }

            if (messagePopup.isShowing()) {
                messageTimer.cancel();
                messagePopup.dismiss();
            }

            // Opening the menu shrinks the button, stops auto-hide and detaches the drag listener
            // so the button stays still while the menu shows. It then posts code 2 on the right
            // side or 3 on the left after 100 ms.
            if (!menuPopup.isShowing()) {
                playShrinkAnimation();

                if (autoHideTimer != null) autoHideTimer.cancel();

                floatView.setOnTouchListener(null);

                // setAttachedInDecor exists only from API 22.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    menuPopup.setAttachedInDecor(false);

                menuPopup.setContentView(menuView.getPopWindow());
                if (isOnRightSide())
                    handler.sendEmptyMessageDelayed(2, 100);
                else
                    handler.sendEmptyMessageDelayed(3, 100);
            } else {
                // Closing restarts auto-hide, regrows the button, restores dragging and dismisses
                // the menu.
                if (autoHideTimer != null) autoHideTimer.start();

                showOutButton();

                floatView.setOnTouchListener(new FloatTouchListener());

                menuPopup.dismiss();
            }
        }
    }

    /**
     * Not synchronized. The instance stays bound to its activity until that activity is destroyed;
     * the next call then gets a new one bound to the caller.
     */
    public static FloatWindowManager getInstance(Activity context) {
        if (instance == null || instance.activity.isDestroyed())
            instance = new FloatWindowManager(context);
        return instance;
    }

    private void initMenu(Context populContext) {
        // A new menu view is built on each call with a context, but the popup is created only
        // once; toggleMenu re-sets its content to the current view.
        if (populContext != null)
            menuView = new FloatMenuView(populContext);

        if (menuPopup == null) {
            menuPopup = new RelativePopupWindow(menuView.getPopWindow(), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            menuPopup.setFocusable(false);
            menuPopup.setOutsideTouchable(false);
        }
    }

    public void showFloat() {
        isCollapsed = false;
        initMessage(activity);
        initMenu(activity);
        initViews(activity);
        initLayoutParams();

        // The 1000 ms tick does nothing; only onFinish after 3000 ms matters.
        autoHideTimer = new AutoHideTimer(3000, 1000);
        autoHideTimer.start();
    }

    private void initViews(Activity activity) {
        if (windowManager == null)
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        floatView = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("torvato_float_button", "layout", activity.getPackageName()), null);

        outButton = floatView.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_out", "id", activity));
        logoButton = floatView.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_logo", "id", activity));
        logoLeft = floatView.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_logoleft", "id", activity));
        logoRight = floatView.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_logoright", "id", activity));
        floatView.setOnTouchListener(new FloatTouchListener());
        floatView.setOnClickListener(new FloatClickListener());

        // Display size in pixels, used for edge snapping, the side test and the position codes.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

    }

    void setViewsVisible(boolean show) {
        if (activity == null || floatView == null || windowManager == null || layoutParams == null)
            return;

        // true collapses the button to a side logo: logoLeft when on the right half, logoRight
        // otherwise. false, called on touch down, restores the full button.
        if (show) {
            outButton.setVisibility(View.GONE);
            logoButton.setVisibility(View.GONE);
            if (isOnRightSide()) {
                logoLeft.setVisibility(View.VISIBLE);
                logoRight.setVisibility(View.GONE);
                logoLeft.setAlpha(100);
            } else {
                logoLeft.setVisibility(View.GONE);
                logoRight.setVisibility(View.VISIBLE);
                logoRight.setAlpha(100);
            }
            try {
                windowManager.updateViewLayout(floatView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isCollapsed = true;
        } else {
            outButton.setVisibility(View.VISIBLE);
            logoButton.setVisibility(View.VISIBLE);
            logoLeft.setVisibility(View.GONE);
            logoRight.setVisibility(View.GONE);
        }
    }

    private void initMessage(Context msgContext) {
        // The message view is built once, but the timer is replaced on each call. The popup's left
        // or right orientation is fixed by the side the button is on when it is first created.
        if (messageView == null)
            messageView = new FloatMessageView(msgContext);
        messageTimer = new MessageHideTimer(2000, 1000);
        if (messagePopup == null) {
            if (isOnRightSide())
                messagePopup = new RelativePopupWindow(messageView.getMessageView(FloatMessageView.Orientaion.RIGHT), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            else
                messagePopup = new RelativePopupWindow(messageView.getMessageView(FloatMessageView.Orientaion.LEFT), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            messagePopup.setFocusable(false);
            messagePopup.setOutsideTouchable(false);
        }
    }

    private void moveTo(float x, float y) {
        if (windowManager != null && floatView != null && layoutParams != null) {
            // Coordinates are truncated to int. Saving them makes getSavedX/Y non-NaN, so the next
            // showFloat starts here.
            layoutParams.x = (int) x;
            layoutParams.y = (int) y;
            windowManager.updateViewLayout(floatView, layoutParams);

            floatConfig.saveX(layoutParams.x);
            floatConfig.saveY(layoutParams.y);
        }

    }

    private boolean isTapGesture(View view) {
        // ACTION_UP does not update posX and posY, so they hold the last DOWN or MOVE point. A
        // press at (100,200) whose last point is (108,205) has offsets 8 and 5, both under 12, so
        // it counts as a tap.
        float Xoffset = Math.abs(Math.abs(rawDownX) - Math.abs(posX));
        float Yoffset = Math.abs(Math.abs(rawDownY) - Math.abs(posY));
        return (Xoffset < 12 && Yoffset < 12);
    }

    class FloatTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (autoHideTimer != null) autoHideTimer.cancel();
                    downX = event.getX();
                    downY = event.getY();
                    // posX and posY are raw finger coordinates. Grabbing at (20,30) inside the
                    // view with the finger at (500,800) moves the window to (480,770).
                    posX = event.getRawX();
                    posY = event.getRawY();
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    setViewsVisible(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    posX = event.getRawX();
                    posY = event.getRawY();
                    moveTo(posX - downX, posY - downY);
                    break;
                case MotionEvent.ACTION_UP:
                    if (isTapGesture(view))
                        floatView.performClick();
                    else {
                        // A drag ends snapped to x 0 or screenWidth, keeping the window's current
                        // y, and auto-hide restarts.
                        if (isOnRightSide())
                            posX = screenWidth;
                        else
                            posX = 0;
                        moveTo(posX, layoutParams.y);
                        if (autoHideTimer != null) autoHideTimer.start();
                    }
                    break;
            }
            // Every event is consumed, so clicks reach FloatClickListener only through
            // performClick on taps.
            return true;
        }
    }

    class FloatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only clicks on the button view itself count; FloatConfig is told before the menu
            // toggles.
            if (view == floatView) {
                floatConfig.onFloatButtonClick();
                toggleMenu();
            }
        }
    }

    class AutoHideTimer extends CountDownTimer {
        public AutoHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // The 100 ms delayed code 4 is handled by FloatHandler.
            handler.sendEmptyMessageDelayed(4, 100);
        }
    }

    class MessageHideTimer extends CountDownTimer {
        public MessageHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            if (activity == null || floatView == null || activity == null || messagePopup == null) {
                return;
            }

            // If the message is still showing, dragging and clicking are restored, the message is
            // dismissed and auto-hide restarts.
            if (messagePopup.isShowing()) {
                floatView.setOnTouchListener(new FloatTouchListener());
                floatView.setOnClickListener(new FloatClickListener());
                messagePopup.dismiss();
                autoHideTimer.start();
            }
        }
    }

}
