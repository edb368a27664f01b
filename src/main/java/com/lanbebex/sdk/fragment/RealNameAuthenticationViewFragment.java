/*
 * Checks a real name and an ID card number on the device, then submits them for the user id in the
 * fragment's "userID" argument. An accepted answer sets both LTUtil real-name fields to 1 and ends
 * the activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 实名认证 of the user in the argument "userID": real name and ID number.
 */
public class RealNameAuthenticationViewFragment extends LTBaseFragment
{
	protected EditText m_editName = null;
	protected EditText m_editIdCard = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResId.getResId("layout", "lanbebex_real_name_authentication"), container, false);
		regClickListener(view, ResId.getResId("id", "realname_submit_authencation"));
		m_editName = (EditText) view.findViewById(ResId.getResId("id", "edit_real_anth"));
		m_editIdCard = (EditText) view.findViewById(ResId.getResId("id", "edit_real_anth_password"));
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// Both fields are trimmed, so spaces around the input neither fail the checks nor reach
		// the server.
		String name = m_editName.getText().toString().trim();
		String idCard = m_editIdCard.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
		} else if (!idCard.matches("\\d{17}[\\dXx]")) {
			Toast.makeText(getActivity(), "身份证号码格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			// getArguments() must hold "userID"; only the submit button is registered here, so
			// every click reaches this check.
			httpRequest(8, LTUtil.getUrl("/user/real_name", "user_id", getArguments().getString("userID"), "real_name", name, "id_card", idCard));
			createWaitDialog("认证中...", null);
		}
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
		if (answerData(resultCode, resultStr, "实名认证失败:") != null) {
			// Both fields are set before finish, so they already hold 1 when the activity closes.
			LTUtil.realNameNumber = 1;
			LTUtil.s_realNameNumberSign = 1;
			Toast.makeText(getActivity(), "实名认证成功", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}
}
