/*
 * Binds a phone to the logged-in account. A click checks the phone and code, sends them with
 * LTUserData.s_curUserId as request 9, and shows a wait dialog with no cancel button. A successful
 * answer records the bound phone in LTUtil and returns to the login screen; a failed one only
 * toasts.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 绑定手机 of the logged-in user, with the code last sent to that phone.
 */
public class BindingPhoneFragment extends LTBaseFragment
{
	protected EditText m_editPhone = null;
	protected EditText m_editCode = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResId.getResId("layout", "lanbebex_binding_phone"), container, false);
		regClickListener(view, ResId.getResId("id", "sure_binding_phone"));
		m_editPhone = (EditText) view.findViewById(ResId.getResId("id", "edit_bindphone_again_phone"));
		m_editCode = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_register_edit_bindcode"));
		return view;
	}

	@Override
	public void onClick(View v)
	{
		String phone = m_editPhone.getText().toString();
		String code = m_editCode.getText().toString();
		if (LTUtil.checkPhoneName(getActivity(), phone) && LTUtil.checkCode(getActivity(), code)) {
			// The request is sent before the dialog is made. This works because the answer is
			// posted to the main thread, so it runs only after this click handler returns.
			httpRequest(9, LTUtil.getUrl("/user/bind_phone", "user_id", LTUserData.s_curUserId, "phone", phone, "code", code));
			createWaitDialog("绑定中...", null);
		}
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
		if (answerData(resultCode, resultStr, "绑定失败:") != null) {
			LTUtil.s_phonesign = 1;
			// Read from the field when the answer comes, so it is whatever the box holds at that
			// moment.
			LTUtil.s_userPhone = m_editPhone.getText().toString();
			Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
			replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
		}
	}
}
