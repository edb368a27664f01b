package com.lanbebex.sdk.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's screens: click listening, screen changes, one account-server request at a
 * time, whose answer closes the wait dialog, and the wait dialog.
 */
public class LTBaseFragment extends Fragment implements View.OnClickListener
{
	protected Dialog m_waitDialog = null;
	protected TextView m_waitDescText = null;
	protected LTUtil.HttpCallback m_httpCallback = null;

	public void regClickListener(View root, int id)
	{
		View view = root.findViewById(id);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	public void onClick(View v)
	{
	}

	/**
	 * The service agreement goes on the back stack, so that its return brings back the screen
	 * under it as it was.
	 */
	public void replaceFragment(int containerId, Fragment fragment)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(containerId, fragment);
		if (fragment instanceof NetworkProcotolViewFragment) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * A new request drops the answer of the one before.
	 */
	public void httpRequest(int requestType, String url)
	{
		if (m_httpCallback != null) {
			LTHttpHandler.disconnect(m_httpCallback);
		}
		m_httpCallback = new LTUtil.HttpCallback()
		{
			public void httpCallback(int requestType, int resultCode, String resultStr) {
				m_httpCallback = null;
				clearWaitDialog();
				if (getActivity() != null) {
					LTBaseFragment.this.httpCallback(requestType, resultCode, resultStr);
				}
			}
		};
		LTUtil.httpGet(requestType, url, m_httpCallback);
	}

	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
	}

	/**
	 * The answer's data when the server answered ret 0; otherwise toasts failText with the reason
	 * and gives null.
	 */
	protected JSONObject answerData(int resultCode, String resultStr, String failText)
	{
		try {
			if (resultCode == 0) {
				JSONObject answer = new JSONObject(resultStr);
				if (answer.getInt("ret") == 0) {
					JSONObject data = answer.optJSONObject("data");
					return data != null ? data : new JSONObject();
				}
				resultStr = answer.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(getActivity(), failText + resultStr, Toast.LENGTH_SHORT).show();
		return null;
	}

	/**
	 * Back on this screen: true when it handled it, false to close the SDK's activity.
	 */
	public boolean onReturn()
	{
		return false;
	}

	/**
	 * A wait dialog with text; a non-empty cancelText adds a cancel button, which calls
	 * onClickWaitDialog and then closes the dialog.
	 */
	public void createWaitDialog(String text, String cancelText)
	{
		clearWaitDialog();
		View view = getActivity().getLayoutInflater().inflate(ResId.getResId("layout", "lanbebex_wait_view"), null);
		m_waitDescText = (TextView) view.findViewById(ResId.getResId("id", "lanbebex_wait_text"));
		m_waitDescText.setText(text);
		Button cancel = (Button) view.findViewById(ResId.getResId("id", "lanbebex_wait_btn_cancel"));
		if (TextUtils.isEmpty(cancelText)) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setText(cancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClickWaitDialog(v);
					clearWaitDialog();
				}
			});
		}
		m_waitDialog = new Dialog(getActivity());
		m_waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_waitDialog.setContentView(view);
		m_waitDialog.setCancelable(false);
		m_waitDialog.show();
	}

	public boolean onClickWaitDialog(View v)
	{
		return false;
	}

	public void clearWaitDialog()
	{
		if (m_waitDialog != null) {
			m_waitDialog.dismiss();
			m_waitDialog = null;
		}
		m_waitDescText = null;
	}

	@Override
	public void onDestroy()
	{
		clearWaitDialog();
		if (m_httpCallback != null) {
			LTHttpHandler.disconnect(m_httpCallback);
		}
		super.onDestroy();
	}
}
