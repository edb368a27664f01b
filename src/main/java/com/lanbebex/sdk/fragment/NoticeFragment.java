/*
 * Shows the server's notice. Creating the view sends the /user/notice request for the current user
 * id at once, httpCallback fills the title and content from the answer's data, and the close image
 * finishes the whole hosting activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONObject;

/**
 * 公告, shown after login: the server's notice; close ends the SDK's screen.
 */
public class NoticeFragment extends LTBaseFragment
{
	protected TextView m_title = null;
	protected TextView m_content = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResId.getResId("layout", "lanbebex_noitce_pop"), container, false);
		regClickListener(view, ResId.getResId("id", "notice_close_image"));
		m_title = (TextView) view.findViewById(ResId.getResId("id", "notice_content_title_text"));
		m_content = (TextView) view.findViewById(ResId.getResId("id", "notice_content_content_text"));
		// m_title and m_content are bound above, before the request goes out, so the callback
		// finds them set.
		httpRequest(7, LTUtil.getUrl("/user/notice", "user_id", LTUserData.s_curUserId));
		return view;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ResId.getResId("id", "notice_close_image")) {
			getActivity().finish();
		}
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
		JSONObject data = answerData(resultCode, resultStr, "公告获取失败:");
		if (data != null) {
			// optString gives an empty string for a missing key, so an answer without title or
			// content blanks that view instead of failing.
			m_title.setText(data.optString("title"));
			m_content.setText(data.optString("content"));
		}
	}
}
