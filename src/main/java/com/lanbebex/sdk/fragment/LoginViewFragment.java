/*
 * Drives the login screen. It pre-fills the credentials from the static LTUserData fields, or from
 * the first saved account, and then either starts a countdown auto-login or logs in at once after
 * a registration. onLogin and onFastRegister send tagged requests through httpRequest (1 = login,
 * 2 = auto register); httpCallback routes each reply to loginCallback or regCallback by that tag.
 * A successful login writes the session state into static fields of LTUserData and LTUtil, saves
 * the credentials, reports to LanbeBexManager, and then opens the notice screen or the real-name
 * screen, or closes the activity. The static s_loginFragment points at the live instance and is
 * cleared on detach and destroy.
 */
package com.lanbebex.sdk.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.Util.SharePrefrenceUtils;
import com.lanbebex.sdk.adapter.LTLoginUserAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewFragment extends LTBaseFragment implements AdapterView.OnItemClickListener
{	
	/**
	 * Set in onCreateView and nulled in onDetach and onDestroy, so it is non-null only while a
	 * view has been created.
	 */
	public static LoginViewFragment s_loginFragment = null;
	
	protected EditText m_editUser = null; 	   // 登录
	protected EditText m_editPassword = null;	

	protected PopupWindow m_popWindow = null;
	
	protected ImageView m_eyeText = null;
	protected ImageView m_arrow = null;
	
	protected boolean m_isPasswordShowLogin = true;    // 为 true 时密码隐藏
	
	protected Timer m_autoLoginTimer = null;
	/**
	 * Number of 700 ms ticks elapsed in the auto-login countdown; the third tick triggers the
	 * login.
	 */
	protected int m_autoLoginTimerTimes = 0;

    /**
     * Counts auto-registration attempts; it is incremented in onFastRegister and never reset in
     * this class, so it both lengthens the generated names and caps retries.
     */
    protected int m_autoRegisterTimes = 0;
    protected String m_autoRegUser = "";
    protected String m_autoRegPassword = "";
    
    protected View Bindingview=null;
    protected Dialog m_BindingDialog=null;
    
    /**
     * Length of the binding countdown, in seconds.
     */
    private int Binding_timer_num=3;
    private CountDownTimer count_timer = null;

    /**
     * Must be assigned before BindingCountdown runs, because every tick writes to it.
     */
    protected Button BindingBtnCancel=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        s_loginFragment = this;
        View view    = null;
        try
        {
            // Layouts and view ids are resolved by name through ResId; a failed lookup lands in
            // the catch below and returns a null view.
            view = inflater.inflate(ResId.getResId("layout","lanbebex_login_view"), container, false);
            
			regClickListener(view,ResId.getResId("id","lanbebex_login_btn_submit"));
			regClickListener(view,ResId.getResId("id","lanbebex_login_btn_register"));
			regClickListener(view,ResId.getResId("id","lanbebex_login_text_fast_register"));
			regClickListener(view,ResId.getResId("id","lanbebex_login_layout_arrow"));
			regClickListener(view,ResId.getResId("id","lanbebex_login_layout_eye"));
			regClickListener(view,ResId.getResId("id","lanbebex_login_find_password"));
			
			m_editUser = (EditText)view.findViewById(ResId.getResId("id", "lanbebex_login_edit_user"));
			m_editPassword = (EditText)view.findViewById(ResId.getResId("id", "lanbebex_login_edit_password"));
			m_eyeText = (ImageView)view.findViewById(ResId.getResId("id","lanbebex_login_layout_eye"));
			m_arrow = (ImageView)view.findViewById(ResId.getResId("id","lanbebex_login_layout_arrow"));


			m_eyeText.setBackgroundResource(ResId.getResId("drawable","noeye"));
			m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			
			// An empty current name means nothing has been set in this process yet, so the most
			// recently saved account (entry 0) is used and the remembered-login flag is read from
			// shared preferences.
			if(LTUserData.s_curUserName.equals("")){
				Log.e("LTUsercurUserName",LTUserData.s_curUserName+"========");
				
				List<LTUserData> dataList = LTUtil.getInstance().getUserDataList(getActivity());
				if(dataList.size() > 0)
				{
					LTUserData ud = dataList.get(0);
					LTUserData.s_curUserName = ud.userName;
					LTUserData.s_curPassword = ud.GetSrcPassword();
					LTUserData.s_isLogin = SharePrefrenceUtils.getBooleanData(container.getContext(),UserCenterFragment.LoginIdentifacation);
				}
			}

			m_editUser.setText(LTUserData.s_curUserName);
			m_editPassword.setText(LTUserData.s_curPassword);
			
			// The remembered login takes precedence over a login that follows registration.
			if(LTUserData.s_isLogin){
				onAutoLogin(); // 直接登录
			}else if(LTUserData.s_isRegister){  // 注册后登录
				onLogin();	
			}
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
        return view;
	}
	
	/**
	 * Both teardown hooks run the same cleanup; each cancel and clear method checks for null, so
	 * running it twice is harmless.
	 */
	public void onDetach()
	{
		cancelTimer();
		cancelAutoLoginTimer();
		clearBindingDialog();
		s_loginFragment = null;
		m_BindingDialog=null;
		super.onDetach();
	}
	public void onDestroy()
	{
		cancelTimer();
		cancelAutoLoginTimer();
		clearBindingDialog();
		s_loginFragment = null;
		m_BindingDialog=null;
		super.onDestroy();
	}
	
    public void onAutoLogin()
    {   	
    	cancelAutoLoginTimer();
    	
    	// The message text is replaced by the countdown on every tick.
    	createWaitDialog("3秒后自动登录", "取消");
    	
    	m_autoLoginTimerTimes = 0;
    	m_autoLoginTimer = new Timer();
    	// The first tick comes after 700 ms, then one every 700 ms; each tick is posted to the
    	// main thread, so the views and the counter are touched only there. Ticks 1 and 2 show
    	// "2秒" and "1秒", and tick 3 (about 2.1 s in) cancels the timer, closes the dialog and logs
    	// in.
    	m_autoLoginTimer.scheduleAtFixedRate(new TimerTask()
    	{
			public void run(){
				LTUtil.runMainThread(new Runnable()
				{
					public void run()
					{
						m_autoLoginTimerTimes += 1;
			    		if(m_autoLoginTimerTimes >= 3){
			    			cancelAutoLoginTimer();
			    			clearWaitDialog();
			    			onLogin();
			    		}else{
			    			if(m_waitDescText != null){
			    				m_waitDescText.setText((3-m_autoLoginTimerTimes)+"秒后自动登录");
			    			}
			    		}
					}
        		});
			}
    	}, 700, 700);
    }
    
    public void cancelAutoLoginTimer()
    {
    	if(m_autoLoginTimer != null){
    		m_autoLoginTimer.cancel();
    		m_autoLoginTimer = null;
    	}
    }
    
	/**
	 * Returns true only while a countdown is running, which it stops; clearing s_isLogin also
	 * keeps the next creation of this screen from auto-logging in.
	 */
	public boolean onClickWaitDialog(View v)
	{
		if(m_autoLoginTimer != null){
			cancelAutoLoginTimer();
			LTUserData.s_isLogin = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Writes both the static current name and the field, so they stay in step.
	 */
	public void setUserName(String userName){
		LTUserData.s_curUserName = userName;
		m_editUser.setText(userName);
	}
	
	public void setPassword(String password){
		LTUserData.s_curPassword = password;
		m_editPassword.setText(password);
	}

	public void onClick(View v) 
    { 	
		try
		{
            int viewId = v.getId();
						
			// Ids are compared one by one against names resolved at click time; the whole chain is
			// wrapped so a failed lookup only prints a stack trace.
			if (viewId == ResId.getResId("id","lanbebex_login_btn_submit"))
			{
				onLogin();				
			}
			else if (viewId == ResId.getResId("id","lanbebex_login_btn_register"))
			{   
				RegisterViewFragment fragment = new RegisterViewFragment();
				Bundle argument = new Bundle();
				// The typeNumber argument tells RegisterViewFragment which mode to open in: 3 from
				// the register button, 2 from the fast-register text.
				argument.putInt("typeNumber",3);
				fragment.setArguments(argument);
				
				replaceFragment(ResId.getResId("id", "lanbebex_activity"), fragment);	
			}
			else if (viewId == ResId.getResId("id","lanbebex_login_text_modify_password"))
			{   		
				ModifyPasswordViewFragment fragment = new ModifyPasswordViewFragment();
				replaceFragment(ResId.getResId("id", "lanbebex_activity"), fragment);
			}
			else if (viewId == ResId.getResId("id","lanbebex_login_text_fast_register"))
			{   	
				RegisterViewFragment fragment = new RegisterViewFragment();
				Bundle argument = new Bundle();
				argument.putInt("typeNumber",2);
				fragment.setArguments(argument);
				
				replaceFragment(ResId.getResId("id", "lanbebex_activity"), fragment);				
			}
			else if (viewId == ResId.getResId("id", "lanbebex_login_layout_arrow"))
			{   		
				onClickArrow();
			}
			else if (viewId == ResId.getResId("id", "lanbebex_login_layout_eye"))
			{   		
				// Toggling the flag first means true selects the masking transformation below and
				// false shows the text in plain form.
				m_isPasswordShowLogin = ! m_isPasswordShowLogin;
				if(m_isPasswordShowLogin){
					m_eyeText.setBackgroundResource(ResId.getResId("drawable","noeye"));
					m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					m_eyeText.setBackgroundResource(ResId.getResId("drawable","eye"));
					m_editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}					
				m_editPassword.postInvalidate();
			}
			else if (viewId == ResId.getResId("id", "lanbebex_login_find_password"))
			{
				FindPasswordViewFragment fragment = new FindPasswordViewFragment();
				replaceFragment(ResId.getResId("id", "lanbebex_activity"), fragment);
			} else if(viewId == ResId.getResId("id", "lanbebex_confirm_btn"))
			{
				clearBindingDialog();
				BindingPhoneFragment fragment=new BindingPhoneFragment();
				replaceFragment(ResId.getResId("id", "lanbebex_activity"),fragment);
			} else if(viewId == ResId.getResId("id","lanbebex_cancel_btn"))
			{
				getActivity().finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();		
		}
    }
	
	public void onLogin(){
		
		String userName = m_editUser.getText().toString();
		String pass = m_editPassword.getText().toString();
		
		// Either check failing ends the attempt with no request sent and no wait dialog shown.
		if(! LTUtil.checkNetInfo()){
			return;
		}
		if(! LTUtil.checkNameAndPassword(getActivity(),userName,pass)){
			return;
		}
		
		String urlStr = LTUtil.getLoginUrl(getActivity(),userName,pass);		
        if(LanbeBexManager.isSdkDebug()){
        	Log.i("lanbebexSdk", "login:" + userName);
        }	
        // Tag 1 makes httpCallback route the reply to loginCallback.
        httpRequest(1, urlStr);
        
    	createWaitDialog("登录中...", null);
	}
	
	// 自动注册
	public void onFastRegister(){
		m_autoRegisterTimes += 1;
		m_autoRegPassword = LTUtil.randNumberStr(6);
		// From the sixth attempt the number of digits grows by one every two attempts: attempt 6
		// gives 7 + 2/2 = 8 digits, attempt 8 gives 9, attempt 10 gives 10, always after the
		// leading "y".
		if(m_autoRegisterTimes > 5){                     // 调用5次后，开始逐渐增大自动注册的用户长度
			m_autoRegUser = "y"+LTUtil.randNumberStr(7 + (m_autoRegisterTimes - 4)/2);
		}else{
			m_autoRegUser = "y"+LTUtil.randNumberStr(7);
		}
	    
		String urlStr = LTUtil.getRegisterUrl(getActivity(),m_autoRegUser, m_autoRegPassword, "");			
        if(LanbeBexManager.isSdkDebug()){
        	Log.i("lanbebexSdk", "auto register:" + m_autoRegUser);
        }	          
        
        // Tag 2 routes the reply to regCallback; the generated name and password are kept in
        // fields so the callback can save them.
        httpRequest(2, urlStr);
        
    	createWaitDialog("自动注册中...", "");
	}

	/**
	 * Does nothing when no accounts are saved.
	 */
	public void onClickArrow(){
		List<LTUserData> dataList = LTUtil.getInstance().getUserDataList(getActivity());			
		int dataLen = dataList.size();
		if(dataLen <= 0){
			return;
		}
		
		float dencity = getActivity().getResources().getDisplayMetrics().density;
		// Each row is taken as 32 dp, and the list is capped at five visible rows: with density
		// 2.0 and eight saved users, the height is 5 × 64 = 320 px.
		int UserHeight = (int)(32 * dencity);
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (LTUserData ltUserData : dataList){
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("id", ltUserData.id);
			listItem.put("lanbebex_login_list_user_name",ltUserData.userName);		
			listItems.add(listItem);
		}
		LTLoginUserAdapter listItemAdapter  = new LTLoginUserAdapter(
				getActivity(),listItems,ResId.getResId("layout","lanbebex_login_user_item") ,                                
				new String[]{"lanbebex_login_list_user_name"}, 
				new int[]{ResId.getResId("id", "lanbebex_login_list_user_name")});
		
		ListView listView = new ListView(getActivity());
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.WHITE);
		
		View editUser = getActivity().findViewById(ResId.getResId("id","user_PercenRell"));
		m_popWindow = new PopupWindow(getActivity());
		m_popWindow.setContentView(listView);
		// Matches the dropdown's width to the view with id user_PercenRell and anchors the
		// dropdown beneath it.
		m_popWindow.setWidth(editUser.getWidth());
		m_popWindow.setHeight((dataLen <= 5 ? dataLen : 5) * UserHeight);
		m_popWindow.setFocusable(true);
		m_popWindow.setTouchable(true);
		m_popWindow.setOutsideTouchable(true);
		m_popWindow.showAsDropDown(editUser,0,0);
		
		// The arrow stays turned while the list is open; the dismiss listener below turns it back
		// however the popup closes.
		m_arrow.setRotation(270);

	    m_popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	        @Override
	        public void onDismiss() {
	    		m_arrow.setRotation(0);
	        }
	    });	    
	}
	
	/**
	 * Falls back to blank fields when no accounts are saved.
	 */
	public void resetUser(){
		List<LTUserData> dataList = LTUtil.getInstance().getUserDataList(getActivity());
		if(dataList.size() > 0){
			LTUserData ud = dataList.get(0);
			setUserName(ud.userName);
			setPassword(ud.GetSrcPassword());
		}else{
			setUserName("");
			setPassword("");
		}	
	}
	
	// 历史用户回调
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){

		// Clicks are handled only while the popup is tracked; the name is read from the row's text
		// and looked up again to get the stored password.
		if(m_popWindow != null){
			TextView nameText = (TextView)view.findViewById(ResId.getResId("id", "lanbebex_login_list_user_name"));
			if(nameText != null){
				String userName = nameText.getText().toString();
				LTUserData ud = LTUtil.getInstance().getUserData(getActivity(),userName);
				if(ud != null){
					setUserName(ud.userName);
					setPassword(ud.GetSrcPassword());
				}
			}			
			m_popWindow.dismiss();
			m_popWindow = null;	
		}
		
	}
	
    public void httpCallback( int requestType, int resultCode, String resultStr )
    {    
    	if(LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()){
    		String typeStr = requestType + "";
    		if(requestType == 1){
    			typeStr = "login";
    		}else if(requestType == 2){
    			typeStr = "auto register";
    		}
        	String strLog = String.format("requestType:%s, resultCode:%d, resultStr:%s", typeStr, resultCode, resultStr);
        	Log.i("lanbebexSdk", strLog);	
    	}
        
        // Only the login branch closes the wait dialog here.
        if(requestType == 1){	
        	clearWaitDialog();        	
        	loginCallback(resultCode, resultStr);
        }else if(requestType == 2){
        	regCallback(resultCode, resultStr);
        }
    }
    
    // 登录回调
    public void loginCallback(int resultCode, String resultStr){
    	// A non-zero resultCode means the request itself failed; the server's own result is the
    	// "ret" field of the JSON body.
    	if(resultCode != 0){
    		Toast.makeText(getActivity(), "登录失败 " + resultStr, Toast.LENGTH_SHORT).show();
    		return;
    	}	    	 
    	try {
    		JSONObject jsonArg = new JSONObject(resultStr);
    		int ret = jsonArg.getInt("ret");            	 
    		if(ret == 0){	    
    			// The success toast appears before the payload is checked, so a reply that fails
    			// the checks below still shows it.
    			Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_SHORT).show();				
				if(! jsonArg.has("data") || jsonArg.getJSONObject("data") == null){
					Log.e("lanbebexSdk", "login callback data empty!");
					return;
				} 				
				JSONObject jsonData = jsonArg.getJSONObject("data");
				// user_id, session_id and is_bindphone are checked for presence, but the fields
				// read after them use getInt and getString, which throw when a key is absent; that
				// throw is caught below and shows the failure toast.
				if( ! jsonData.has("user_id") || jsonData.getString("user_id") == null ||
					! jsonData.has("session_id") || jsonData.getString("session_id") == null ||
					! jsonData.has("is_bindphone")) {
					Log.e("lanbebexSdk", "login callback data arg empty!");
					return;
				}                             		
				final int notice_popup = jsonData.getInt("notice_popup");
				jsonData.getInt("notice_no_popup");
				int is_idauth = jsonData.getInt("is_idauth");
				LTUtil.realNameNumber = jsonData.getInt("is_idauth");
				LTUtil.s_realNameNumberSign=is_idauth;
				Log.e("realNameNumber",LTUtil.realNameNumber+"");
				final String user_id = jsonData.getString("user_id");
				LTUtil.user_id=user_id;
				LTUtil.s_phonesign = jsonData.getInt("is_bindphone");
				LTUtil.s_userPhone = jsonData.getString("user_phone");
				LTUserData.s_curUserNameLogin = jsonData.getString("user_name");
				
				// The credentials typed into the fields, not the server's user_name, are what get
				// saved for later logins.
				String userName = m_editUser.getText().toString();
				String pass = m_editPassword.getText().toString();
				LTUserData.s_curUserId = jsonData.getString("user_id");
				LTUserData.s_curUserName = userName;
				LTUserData.s_curPassword = pass;
				
				LTUtil.getInstance().saveUserData(getActivity(),userName, pass,true);
				
				//今日头条
				LTUtil.toutiaoSetUserUniqueId();

				LanbeBexLoginCallback.Data callData = new LanbeBexLoginCallback.Data();
				callData.userId = LTUserData.s_curUserId;    // user_id
				callData.sessionId = jsonData.getString("session_id");
				// The registration flag is copied into the callback data before it is reset just
				// below, so the caller learns whether this login followed a sign-up.
				callData.isRegister = LTUserData.s_isRegister;

                LTUserData.s_isRegister = false;
				LTUserData.s_hasLogin = true;
				
				LanbeBexManager.loginCallback(0, "succeed",callData);
                // A positive notice_popup shows the notice first. Otherwise, real-name
                // verification is opened only when LTUtil.mId_auth is 1 and is_idauth is 0, and in
                // every other case the activity closes.
                if(notice_popup > 0){
                    // 跳转公告
                	NoticeFragment fragment = new NoticeFragment();
					replaceFragment(ResId.getResId("id", "lanbebex_activity"),fragment);
                }else{
                    // 未实名则跳转实名认证，否则退出界面
					if(LTUtil.mId_auth==1&&LTUtil.realNameNumber== 0) {
						RealNameAuthenticationViewFragment fragment = new RealNameAuthenticationViewFragment();
						Bundle argument = new Bundle();
						argument.putString("userID", user_id);
						fragment.setArguments(argument);
						replaceFragment(ResId.getResId("id", "lanbebex_activity"), fragment);
					}else{
						getActivity().finish();
					}
                }	
			}else if(-1 == ret){
				Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
			}else if(-2 == ret){
				Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
			}else if(-201 == ret){
				Toast.makeText(getActivity(), "输入为空", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "登录失败:" + jsonArg.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "登录失败 " + resultStr, Toast.LENGTH_SHORT).show();
		}
    }
    // 注册回调
    public void regCallback(int resultCode, String resultStr){
    	if(resultCode != 0){
    		Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT).show();
    		return;
    	}    	 
    	try {
    		JSONObject jsonArg = new JSONObject(resultStr);
    		int ret = jsonArg.getInt("ret");            	 
    		// The new account is saved and placed in the fields before onLogin, because onLogin
    		// reads the name and password from those fields.
    		if(ret == 0){
    			LTUtil.getInstance().saveUserData(getActivity(),m_autoRegUser, m_autoRegPassword);
    			
    			setUserName(m_autoRegUser);
    			setPassword(m_autoRegPassword);
    			
    			LTUserData.s_isRegister = true;
    			LTUtil.onRegisterSuccess("NORMAL");
    			
    			onLogin();
    		
    		}else if(1 == ret){
                if (m_autoRegisterTimes < 10) {  // 重试自动注册，最多10次
	    			onFastRegister();
                } else {
					Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                }
            }
    		else{
    			Toast.makeText(getActivity(), "注册失败:" + jsonArg.getString("msg"), Toast.LENGTH_SHORT).show();
    		}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT).show();
		}
    }

	public void BindingCountdown(){
		cancelTimer();
		// Ticks every second for three seconds; millisUntilFinished/1000 is truncated, so 2999 ms
		// shows as 2. When the countdown finishes, it closes the dialog and the activity.
		count_timer = new CountDownTimer(Binding_timer_num*1000,1000){
			@Override
			public void onTick(long millisUntilFinished) {

				BindingBtnCancel.setText("暂不绑定"+" （"+millisUntilFinished/1000+"）");
			}

			@Override
			public void onFinish() {
				BindingBtnCancel.setText("暂不绑定 （0）");
				clearBindingDialog();
				getActivity().finish();
			}
		}.start();
	}

	/**
	 * Called before each new countdown, so only one countdown runs at a time.
	 */
	public void cancelTimer(){
		if(count_timer!=null){
			count_timer.cancel();
			count_timer = null;
		}
	}

	public void clearBindingDialog(){
		if(m_BindingDialog != null){
			m_BindingDialog.dismiss();
			m_BindingDialog = null;
		}
	}
}
