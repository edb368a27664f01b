/*
 * Resets a password by phone. One button asks the server to send a code (request 6) and locks
 * itself for a countdown; another sends phone, code and new password (request 4); a third goes
 * back to the login screen. httpCallback tells the two answers apart by request type. A successful
 * reset fills LTUserData's current name and password with the phone and the new password before
 * returning. Back always stays in the SDK, since onReturn always answers true.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 找回密码: a code sent to the bound phone sets a new password.
 */
public class FindPasswordViewFragment extends LTBaseFragment
{
	protected EditText m_editPhone = null;
	protected EditText m_editCode = null;
	protected EditText m_editPassword = null;
	protected Button m_codeBtn = null;
	private CountDownTimer m_codeTimer = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResId.getResId("layout", "lanbebex_reset_password_one"), container, false);
		regClickListener(view, ResId.getResId("id", "lanbebex_find_password_get_code_btn"));
		regClickListener(view, ResId.getResId("id", "lanbebex_find_password_btn"));
		regClickListener(view, ResId.getResId("id", "lanbebex_find_password_btn_return"));
		m_editPhone = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_find_password_edit_phone"));
		m_editCode = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_find_password_edit_code"));
		m_editPassword = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_find_password_edit_password"));
		m_codeBtn = (Button) view.findViewById(ResId.getResId("id", "lanbebex_find_password_get_code_btn"));
		return view;
	}

	@Override
	public void onClick(View v)
	{
		String phone = m_editPhone.getText().toString();
		if (v.getId() == ResId.getResId("id", "lanbebex_find_password_get_code_btn")) {
			if (LTUtil.checkPhoneName(getActivity(), phone)) {
				// The phone doubles as the user name, with type find. The countdown starts at
				// once, whatever the server later answers.
				httpRequest(6, LTUtil.getSendCodeUrl(getActivity(), phone, phone, "find"));
				codeCountdown();
			}
		} else if (v.getId() == ResId.getResId("id", "lanbebex_find_password_btn")) {
			String code = m_editCode.getText().toString();
			String password = m_editPassword.getText().toString();
			// Checks phone, then password, then code; the chain stops at the first failure with
			// its own toast.
			if (LTUtil.checkPhoneNameAndPassword(getActivity(), phone, password) && LTUtil.checkCode(getActivity(), code)) {
				httpRequest(4, LTUtil.getUrl("/user/find_password", "phone", phone, "code", code, "password", password));
				createWaitDialog("提交中...", null);
			}
		} else if (v.getId() == ResId.getResId("id", "lanbebex_find_password_btn_return")) {
			onReturn();
		}
	}

	/**
	 * The code button stays off for 60 s.
	 */
	private void codeCountdown()
	{
		m_codeBtn.setEnabled(false);
		// Runs 60 000 ms in 1 000 ms steps. The button is already disabled, so a second timer
		// cannot begin while one runs.
		m_codeTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows the whole seconds left, rounded down: 59 500 ms left shows (59).
				m_codeBtn.setText("（" + millisUntilFinished / 1000 + "）" + getResources().getString(ResId.getResId("string", "lanbebex_login_count_code")));
			}

			@Override
			public void onFinish() {
				m_codeBtn.setText(ResId.getResId("string", "lanbebex_login_get_code"));
				m_codeBtn.setEnabled(true);
			}
		}.start();
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
		if (requestType == 6) {
			// Success here is silent; only a failure toasts.
			answerData(resultCode, resultStr, "验证码发送失败:");
		} else if (requestType == 4 && answerData(resultCode, resultStr, "找回密码失败:") != null) {
			Toast.makeText(getActivity(), "密码已重置", Toast.LENGTH_SHORT).show();
			LTUserData.s_curUserName = m_editPhone.getText().toString();
			LTUserData.s_curPassword = m_editPassword.getText().toString();
			onReturn();
		}
	}

	@Override
	public boolean onReturn()
	{
		replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
		return true;
	}

	@Override
	public void onDestroy()
	{
		// Stops the ticks so they no longer touch the button once the screen is gone.
		if (m_codeTimer != null) {
			m_codeTimer.cancel();
		}
		super.onDestroy();
	}
}
