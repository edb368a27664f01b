/*
 * Drives a registration screen with two modes, phone number plus SMS code and plain username,
 * switched by the two mode buttons. Taps go through onClick to mode switching, code sending,
 * password visibility, the agreement toggle and submission. Submission builds a URL with LTUtil
 * and passes it to httpRequest with a request type, and replies come back through httpCallback.
 * Type 3 replies handle phone registration and type 2 replies go to regCallback; on success both
 * store the credentials, snapshot the screen and shrink that image away with cupView, whose end
 * opens the login fragment. The static register_type and the instance registType together decide
 * which checks run and which request is sent.
 */
package com.lanbebex.sdk.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.Util.ScreenUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterViewFragment extends LTBaseFragment{
	protected EditText m_editUser = null;
	protected EditText m_editPassword = null;
	protected EditText m_editCode = null;
	
	protected TextView phone_btn = null;
	protected TextView user_btn = null;
	protected Button code_btn = null;
	
	protected RelativeLayout m_codeView = null;
	
	private CountDownTimer count_timer = null;
	/**
	 * Length of the code countdown in seconds; codeCountdown multiplies it by 1000, so 60 gives a
	 * 60000 ms timer that ticks each second.
	 */
	private int timer_num = 60;//验证码倒计时秒数
	/**
	 * True while the code button is locked by the countdown; only onGetPhoneCode sets it.
	 */
	public Boolean in_code = false;
	
	/**
	 * Static, so the value is shared by every instance and outlives this fragment. onCreateView
	 * resets it to 0, so each opened screen starts in phone mode. onSendCode and onRegister skip
	 * the phone checks when it is not 0.
	 */
	public static int register_type = 0;//1表示普通注册；0表示手机号注册
	/**
	 * Copied from the "typeNumber" argument, then rewritten by setRegisterType: 2 after a switch
	 * to username mode, 3 after a switch to phone mode. onRegister takes the username path only
	 * when it is 2.
	 */
	private int registType;

	//控件
	private ImageView mImageVEyes;
	//注册方式（手机，用户名）
	private TextView mPhoneRegi,mUserRegi;
	/**
	 * Starts false; each eye tap flips it, and true selects the masking transformation.
	 */
	private boolean m_isPasswordShowResig = false;
	private ImageView mImageCupView;
	/**
	 * Taken from the container in onCreateView and used when cupView saves the bitmap.
	 */
	private Context mContext;
	//阅读并同意接口协议
	private ImageView mAgreeImage;
	 //勾选状态
	private boolean m_isCheckShowImage = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		mContext = container.getContext();
		try {
			rootView = inflater.inflate(ResId.getResId("layout", "lanbebex_phone_register"), container, false);
			// Unboxing cast: a missing argument bundle or key throws here, and the catch below
			// swallows it, so the views after this line are not looked up.
			registType = (Integer)getArguments().get("typeNumber");
			register_type = 0;//布局以手机号注册打开，上次的注册方式不沿用
			/**
			 * 阅读并同意服务协议
			 */
			mAgreeImage = (ImageView) rootView.findViewById(ResId.getResId("id", "check_agree_intnet_agreement"));
			/**
			 * 注册时默认为同意
			 */
			mAgreeImage.setSelected(true);
			// The selected state set on the agreement image above is what onRegister checks before
			// sending anything.
			regClickListener(rootView, ResId.getResId("id", "lanbebex_register_btn_return"));
			regClickListener(rootView, ResId.getResId("id", "lanbebex_register_btn_register"));
			regClickListener(rootView, ResId.getResId("id", "lanbebex_phone_register_btn"));
			regClickListener(rootView, ResId.getResId("id", "lanbebex_user_register_btn"));
			regClickListener(rootView, ResId.getResId("id", "lanbebex_register_get_code_btn"));
			//注册界面中显示密码
			regClickListener(rootView, ResId.getResId("id", "iamge_eye_phone_res"));//注册界面中显示密码
			/**
			 * 阅读并同意服务协议
			 */
			regClickListener(rootView, ResId.getResId("id", "agree_internet_agreement"));
			regClickListener(rootView, ResId.getResId("id", "check_agree_intnet_agreement"));

			m_codeView = (RelativeLayout)rootView.findViewById(ResId.getResId("id", "lanbebex_register_phone"));
			
			m_editUser = (EditText)rootView.findViewById(ResId.getResId("id", "lanbebex_register_edit_user"));
			m_editPassword = (EditText)rootView.findViewById(ResId.getResId("id", "lanbebex_register_edit_password"));
			m_editCode = (EditText)rootView.findViewById(ResId.getResId("id", "lanbebex_register_edit_phone"));
			mPhoneRegi = (TextView)rootView.findViewById(ResId.getResId("id", "text_phone_register"));
			mUserRegi = (TextView)rootView.findViewById(ResId.getResId("id", "text_user_register"));
			mImageVEyes = (ImageView) rootView.findViewById(ResId.getResId("id", "iamge_eye_phone_res"));
			mImageCupView = (ImageView) rootView.findViewById(ResId.getResId("id", "cupView"));
			phone_btn = (TextView)rootView.findViewById(ResId.getResId("id", "lanbebex_phone_register_btn"));
			user_btn = (TextView)rootView.findViewById(ResId.getResId("id", "lanbebex_user_register_btn"));
			// Auto-register mode: performClick goes through the listener registered above into
			// onClick, which calls setRegisterType(1). That keeps registType at 2 and clears both
			// fields before a random name is filled in.
			if(registType == 2){
				//自动注册
				user_btn.performClick();
				// Resetting the counter makes the generated name use 7 digits.
				m_autoRegisterTimes = 0;
				onFastRegister();
			}
			code_btn = (Button)rootView.findViewById(ResId.getResId("id", "lanbebex_register_get_code_btn"));
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rootView;
	}
	//创建注册用户名
	private String mAutoUserName;
	private String mAutoEditUserName,mEditUserPassword;
	private String mAutoUserPassword;
	/**
	 * Counts the names generated on this instance; onFastRegister uses it to lengthen the digit
	 * part after five calls.
	 */
	protected int m_autoRegisterTimes = 0;
	
	/**
	 * Fills the user field with one random lowercase letter followed by random digits.
	 * Math.random()*26 added to 'a' and truncated lands in 'a'..'z'. Up to the fifth call the
	 * digit count is 7; after that it is (times-4)/2 + 7 in integer division, so the 6th and 7th
	 * calls give 8 digits and the 8th gives 9.
	 */
	public void onFastRegister()
	{
		
		//随机生成用户名：一个小写字母加数字
		m_autoRegisterTimes++;
		String registerName = "";
		for (int i = 0; i < 1; i++)
		{
			registerName += (char)(Math.random()*26 + 'a');	
		}
		
		if (m_autoRegisterTimes> 5)
			mAutoUserName = registerName+LTUtil.randNumberStr((m_autoRegisterTimes-4)/2 + 7);		
		else 
			mAutoUserName = registerName+LTUtil.randNumberStr(7);
		
		m_editUser.setText(mAutoUserName);
	}
	/**
	 * Dispatches on the view id. Any exception from a handler is printed and not rethrown.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == ResId.getResId("id", "lanbebex_register_btn_register")) {
				onRegister(registType);
			}else if (v.getId() == ResId.getResId("id", "lanbebex_register_btn_return")) {
				onReturn();
			}else if (v.getId() == ResId.getResId("id", "lanbebex_phone_register_btn")) {				
				setRegisterType(0);
			}else if (v.getId() == ResId.getResId("id", "lanbebex_user_register_btn")) {
				setRegisterType(1);
			}else if (v.getId() == ResId.getResId("id", "lanbebex_register_get_code_btn")) {
				onSendCode();
			}else if (v.getId() == ResId.getResId("id", "iamge_eye_phone_res")) {
				// Starts false, so the first tap sets it true, shows the noeye image and masks the
				// password; the next tap shows the eye image and plain text.
				m_isPasswordShowResig = m_isPasswordShowResig ? false : true;
				if (m_isPasswordShowResig) {
					mImageVEyes.setBackgroundResource(ResId.getResId("drawable", "noeye"));
					m_editPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				} else {
					mImageVEyes.setBackgroundResource(ResId.getResId("drawable", "eye"));
					m_editPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
				m_editPassword.postInvalidate();
			}else if (v.getId() == ResId.getResId("id", "agree_internet_agreement")) {
				replaceFragment(ResId.getResId("id", "lanbebex_activity"), new NetworkProcotolViewFragment());
			}else if(v.getId() == ResId.getResId("id", "check_agree_intnet_agreement")){
				// Tracks taps, not the agreement itself. It starts false while the image starts
				// selected, so the first tap shows off and deselects, and the second shows on and
				// selects again. onRegister reads isSelected, not this flag.
				m_isCheckShowImage = m_isCheckShowImage ? false : true;
				if (m_isCheckShowImage) {
					mAgreeImage.setBackgroundResource(ResId.getResId("drawable", "off"));
					mAgreeImage.setSelected(false);
				} else {
					mAgreeImage.setBackgroundResource(ResId.getResId("drawable", "on"));
					mAgreeImage.setSelected(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches the form between phone mode (0) and username mode (1) and records the mode in the
	 * static register_type. Any other value is stored but changes no view. It also rewrites
	 * registType, which onRegister uses to pick its branch.
	 */
	public void setRegisterType(int type){
		register_type = type;
		switch(register_type){
		case 0:
			// Leaving username mode drops the name that was typed or generated there.
			if(registType == 2){
				m_editUser.setText("");
			}
			registType = 3;
			mPhoneRegi.setVisibility(View.VISIBLE);
			mUserRegi.setVisibility(View.GONE);
			m_codeView.setVisibility(View.VISIBLE);
			m_editUser.setHint(getResources().getString(ResId.getResId("string", "into_phone")));
			phone_btn.setVisibility(View.GONE);
			user_btn.setVisibility(View.VISIBLE);
			break;
		case 1:
			registType = 2;
			mPhoneRegi.setVisibility(View.GONE);
			mUserRegi.setVisibility(View.VISIBLE);
			m_codeView.setVisibility(View.GONE);
			m_editUser.setHint(getResources().getString(ResId.getResId("string", "user_hint")));
			phone_btn.setVisibility(View.VISIBLE);
			user_btn.setVisibility(View.GONE);
			m_editUser.setText("");
			m_editPassword.setText("");
			break;
		}
	}
	
	/**
	 * 发送获取验证码
	 * */
	public void onSendCode(){
		String userName = m_editUser.getText().toString();
		//检测手机号开头和位数
		if(register_type != 0 || LTUtil.checkPhoneName(getActivity(), userName)){
			String url = LTUtil.getSendCodeUrl(getActivity(), userName, userName, "register");
			
			if (LanbeBexManager.isSdkDebug())
				Log.i("lanbebexSdk", "register code:" + url);
			httpRequest(6, url);
			
			// The countdown starts right after httpRequest returns, without waiting for any reply
			// in httpCallback.
			onGetPhoneCode(true);//发送获取验证码请求后的回调
		}
	}
	/**
	 * 获取验证码后回调
	 * */
	public void onGetPhoneCode(Boolean type){		
		// True locks the button, swaps its background and starts the countdown. False comes from
		// the timer's onFinish and unlocks the button and restores its background.
		in_code = type;
		if(in_code){
			code_btn.setEnabled(false);
			code_btn.setBackground(getResources().getDrawable(ResId.getResId("drawable", "lanbebex_btn_code_n")));
			codeCountdown();
		}else{
			code_btn.setEnabled(true);
			code_btn.setBackground(getResources().getDrawable(ResId.getResId("drawable", "get_idtent_code")));
		}
	}
	
	/**
	 * 验证码倒计时
	 * */
	public void codeCountdown(){
		// Cancelling first keeps a single live timer, so repeated sends restart the count instead
		// of running two timers over one button.
		cancelTimer();
		
		count_timer = new CountDownTimer(timer_num*1000,1000) {   
            
            @Override  
            public void onTick(long millisUntilFinished) {
            	// Shows the whole seconds left; integer division turns 42800 ms into 42.
            	code_btn.setText("（"+millisUntilFinished / 1000+"）"+getResources().getString(ResId.getResId("string", "lanbebex_login_count_code")));
            }   
            
            @Override  
            public void onFinish() {
            	code_btn.setText("");
            	onGetPhoneCode(false);
            }   
        };
        count_timer.start(); 
	}
	
	/**
	 * Nulling the reference after cancel makes repeat calls no-ops. onDestroy relies on this so no
	 * tick reaches the button after the fragment is gone.
	 */
	public void cancelTimer(){
		if(count_timer != null){
			count_timer.cancel();
			count_timer = null;
		}
	}
	
	
	@Override
	public boolean onReturn(){		
		replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
		return true;
	}
	
	/**
	 * 执行注册
	 * */
	public void onRegister(int registType){
		// The parameter shadows the registType field; onClick passes the field, so the current
		// mode decides the branch.
		String userName = m_editUser.getText().toString();
		String password = m_editPassword.getText().toString();
		String code = m_editCode.getText().toString();
		/**
		 * 阅读并同意协议
		 */
		if (!mAgreeImage.isSelected()) {
			Toast toast = Toast.makeText(getActivity(), "您必须同意网络服务协议", Toast.LENGTH_LONG);
		    toast.show();
		} else if(!LTUtil.checkNetInfo()){//无网络时不注册
		} else{
			if(registType == 2){
				mAutoEditUserName = m_editUser.getText().toString();
				mEditUserPassword = m_editPassword.getText().toString();
				// Username path: the regex needs a digit first and allows anything after it, so
				// "7abc" is refused and "a7" goes on. The name and password rules apply only when
				// register_type is 1.
				Pattern pattern = Pattern.compile("[0-9].*");    
		        Matcher isNum = pattern.matcher(mAutoEditUserName);    
		        if(isNum.matches()){
		        	Toast.makeText(getActivity(), "用户名首字母必须为字母", Toast.LENGTH_LONG).show();
		        } else if(register_type == 1 && !LTUtil.checkNameAndPassword(getActivity(), userName, password)){
					return;
				}else{
					// This path sends an empty code. The reply comes back as request type 2 and is
					// handled by regCallback.
					String Autourl = LTUtil.getRegisterUrl(getActivity(), mAutoEditUserName, mEditUserPassword, "");
					httpRequest(2, Autourl);
				    createWaitDialog("自动注册中...","");
				}
			}else{
				// Phone path. When register_type is not 0, the phone, password and code checks are
				// skipped, but isMobile still has to pass before anything is sent.
				if(register_type != 0 || (LTUtil.checkPhoneNameAndPassword(getActivity(), userName, password) &&
						LTUtil.checkCode(getActivity(), code))){
					
					//检测手机号
					if(LTUtil.isMobile(getActivity(), userName)){
						
						// The server account name is the number with an "m" prefix, while
						// httpCallback stores the field text without it.
						String newUserName = "m"+userName;
						
						String url = LTUtil.getRegisterUrl(getActivity(), newUserName, password, code);
						
						httpRequest(3, url);
						
						//创建等待框
						createWaitDialog("注册中...", null);
					}
				}
			}
		}
	}
	
	/**
	 * http请求回调
	 * @param requestType 标记是哪个请求的回调
	 * @param resultCode 返回0表示请求正常；其他表示请求错误；
	 * @param resultStr 返回信息
	 * */
	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
		// Only request type 3 gets a readable label in the log; other types are printed as their
		// number.
		if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug())
		{

			String requestStr = "" + requestType;
			if (requestType == 3)
				requestStr = "register";
			
			String strLog = String.format("requestType:%s, resultCode:%d, resultStr:%s", requestStr,resultCode, resultStr);
			Log.i("lanbebexSdk", strLog);
		}
		
		// Phone registration reply. A non-zero resultCode means the request failed; otherwise the
		// JSON ret field decides: 0 is success, 1 is a taken name, and anything else shows msg.
		if (requestType == 3)
		{
			//注册回调
			if (resultCode != 0)
			{
				Toast toast = Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				try {
					JSONObject jsonArg = new JSONObject(resultStr);
					int ret = jsonArg.getInt("ret");
					
					if (ret == 0){
						// Credentials are read back from the fields at reply time, without the "m"
						// prefix that was sent.
						String userName = m_editUser.getText().toString();
						String password = m_editPassword.getText().toString();
						
						LTUserData.s_curUserName = userName;
			            LTUserData.s_curPassword = password;
			            
						LTUtil.getInstance().saveUserData(getActivity(), userName, password);
						Toast.makeText(getActivity(), "注册成功!", Toast.LENGTH_SHORT).show();
						 // cupView shrinks this snapshot, and at the end of the animation it
						 // toasts success a second time and opens the login fragment.
						 Bitmap bitmapPhone=ScreenUtils.snapShotWithStatusBar(getActivity());
						   cupView(bitmapPhone);
					}else if (1 == ret) {						
						Toast.makeText(getActivity(), "帐号已存在", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), "注册失败:" + jsonArg.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Also reached when ret or msg is absent, because getInt and getString throw
					// for missing keys.
					e.printStackTrace();
					Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT).show();
				}
			}
		}else if (requestType == 2)
				//自动注册
				regCallback(resultCode, resultStr);
					
    }
    /**
     * 快速注册回调
     * */
    public void regCallback(int resultCode,String resultStr){
		// Username-path reply. It handles resultCode and ret like the phone branch but has no ret
		// 1 case. The password is the one captured at submit time in mEditUserPassword, not read
		// again from the field.
		if (resultCode != 0)
		{
			Toast toast = Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT);
			toast.show();
		}
		else
		{
			try {
				JSONObject jsonArg = new JSONObject(resultStr);
				int ret = jsonArg.getInt("ret");
				
				if (ret == 0){
					String userName = m_editUser.getText().toString();
					
					LTUtil.getInstance().saveUserData(getActivity(), userName, mEditUserPassword);
					// setUserName and setPassword also write the static LTUserData fields, as the
					// phone branch does directly.
					setUserName(userName);
					setPassword(mEditUserPassword);
					
					 Bitmap bitmap=ScreenUtils.snapShotWithStatusBar(getActivity());
					   cupView(bitmap);
					
					LTUtil.onRegisterSuccess("AUTO");	
					
				}else{
					Toast.makeText(getActivity(), "注册失败:" + jsonArg.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT).show();
			}
		}
   }
	
	public void setUserName(String userName){
		LTUserData.s_curUserName = userName;
		
		m_editUser.setText(userName);
	}
	
	public void setPassword(String password){
		LTUserData.s_curPassword = password;
		
		m_editPassword.setText(password);
	}
	
	@Override
	public void onDestroy() {		
		// Stops the countdown so onTick and onFinish no longer run against this fragment's views.
		cancelTimer();
		
		super.onDestroy();
	}
	
	/**
	 * Shows the screen snapshot over the form, sized from the bitmap's pixel size to 56% of its
	 * width and 83% of its height. A 1080 x 1920 bitmap gives 604 x 1593 after truncation. Both
	 * scale axes go from 1 to 0 together over 500 ms.
	 */
	public void cupView(final Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		ViewGroup.LayoutParams layoutParams = mImageCupView.getLayoutParams();
		layoutParams.height = (int) (height * 0.83);
		layoutParams.width = (int) (width * 0.56);
		mImageCupView.setLayoutParams(layoutParams);

		mImageCupView.setImageBitmap(bitmap);
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator mAnimatorY = ObjectAnimator
				.ofFloat(mImageCupView, "scaleY",new float[] { 1.0F, 0.0F });
		ObjectAnimator mAnimatorX = ObjectAnimator
				.ofFloat(mImageCupView, "scaleX",new float[] { 1.0F, 0.0F });

		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Only the end of the animation saves the bitmap, sets s_isRegister and opens the
				// login screen.
				ScreenUtils.saveGoodBitmap(mContext, bitmap);
				   Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
		           LTUserData.s_isRegister = true;
		           replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animatorSet.setDuration(500);
		animatorSet.play(mAnimatorY).with(mAnimatorX);
		animatorSet.start();
	}

}
