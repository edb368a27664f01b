package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.sdk.Util.ResId;

/**
 * 网络服务协议. It lies on the back stack, so return brings the register screen back as it was.
 */
public class NetworkProcotolViewFragment extends LTBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResId.getResId("layout", "lanbebex_user_server_protocol"), container, false);
		regClickListener(view, ResId.getResId("id", "return_home_page"));
		return view;
	}

	@Override
	public void onClick(View v)
	{
		onReturn();
	}

	@Override
	public boolean onReturn()
	{
		getFragmentManager().popBackStack();
		return true;
	}
}
