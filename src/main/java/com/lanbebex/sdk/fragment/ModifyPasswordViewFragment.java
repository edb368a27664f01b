/*
 * Lets the user change a password. The form opens with the current user name filled in. Submit
 * checks the old and the new password, each paired with the user name, through
 * LTUtil.checkNameAndPassword, then sends all three to /user/modify_password. An answer that
 * answerData accepts replaces the stored name and password, saves them through LTUtil and goes
 * back to the login screen. Return goes straight to the login screen.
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
 * 修改密码: user, old and new password.
 */
public class ModifyPasswordViewFragment extends LTBaseFragment
{
	protected EditText m_editUser = null;
	protected EditText m_editOldPassword = null;
	protected EditText m_editNewPassword = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResId.getResId("layout", "lanbebex_modify_pswd"), container, false);
		regClickListener(view, ResId.getResId("id", "lanbebex_modify_btn_submit"));
		regClickListener(view, ResId.getResId("id", "lanbebex_modify_btn_return"));
		m_editUser = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_modify_edit_user"));
		m_editOldPassword = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_modify_edit_old_password"));
		m_editNewPassword = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_modify_edit_new_password"));
		m_editUser.setText(LTUserData.s_curUserName);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// Every click other than return is handled as submit.
		if (v.getId() == ResId.getResId("id", "lanbebex_modify_btn_return")) {
			onReturn();
			return;
		}
		String userName = m_editUser.getText().toString();
		String oldPassword = m_editOldPassword.getText().toString();
		String newPassword = m_editNewPassword.getText().toString();
		// With && the new password is checked only after the old one passes, and nothing is sent
		// unless both pass.
		if (LTUtil.checkNameAndPassword(getActivity(), userName, oldPassword) && LTUtil.checkNameAndPassword(getActivity(), userName, newPassword)) {
			httpRequest(5, LTUtil.getUrl("/user/modify_password", "user_name", userName, "old_password", oldPassword, "new_password", newPassword));
			createWaitDialog("提交中...", null);
		}
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
		// httpCallback ignores requestType, so any answer reaching this fragment is taken as the
		// password change's; the name and password saved are read back from the fields when the
		// answer arrives, not kept from the request.
		if (answerData(resultCode, resultStr, "修改密码失败:") != null) {
			LTUserData.s_curUserName = m_editUser.getText().toString();
			LTUserData.s_curPassword = m_editNewPassword.getText().toString();
			LTUtil.getInstance().saveUserData(getActivity(), LTUserData.s_curUserName, LTUserData.s_curPassword);
			Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
			onReturn();
		}
	}

	@Override
	public boolean onReturn()
	{
		// Goes back by replacing the content of lanbebex_activity with a new login screen rather
		// than popping the back stack.
		replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
		return true;
	}
}
