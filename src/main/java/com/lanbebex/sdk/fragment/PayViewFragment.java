/*
 * Pays the pending order held in LTUtil.s_payInfo. The screen shows its goods name and amount and
 * offers Alipay or WeChat Pay, with Alipay selected at start. Submit sends the order, the chosen
 * pay type and the last reported role to /pay/order. An accepted answer's pay_data goes to the
 * shared IpaynowPlugin, which reports back through onPayResult. Success ends the activity, failure
 * leaves the screen open to try again, and return ends it unpaid.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.LanbeBexUserInfo;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONObject;

/**
 * 支付: the order of LTUtil.updatePayInfo, paid by Alipay or WeChat Pay. The account server makes
 * the order, with the role last reported, and the payment plugin pays it.
 */
public class PayViewFragment extends LTBaseFragment implements IpaynowPlugin.PayResultListener
{
	protected View m_ali = null;
	protected View m_weixin = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResId.getResId("layout", "lanbebex_pay_view"), container, false);
		regClickListener(view, ResId.getResId("id", "lanbebex_pay_layout_ali"));
		regClickListener(view, ResId.getResId("id", "lanbebex_pay_layout_weixin"));
		regClickListener(view, ResId.getResId("id", "lanbebex_pay_btn_submit"));
		regClickListener(view, ResId.getResId("id", "lanbebex_pay_btn_return"));
		m_ali = view.findViewById(ResId.getResId("id", "lanbebex_pay_layout_ali"));
		m_weixin = view.findViewById(ResId.getResId("id", "lanbebex_pay_layout_weixin"));
		// One of the two options is selected from the start; m_ali.isSelected() is what picks the
		// pay type on submit.
		m_ali.setSelected(true);

		// s_payInfo must be set before this screen is created; its money is shown with two
		// decimals in the default locale, so 6.0 appears as 6.00元.
		LanbeBexPayInfo payInfo = LTUtil.s_payInfo;
		((TextView) view.findViewById(ResId.getResId("id", "lanbebex_pay_text_goods"))).setText(payInfo.getGoodsName());
		((TextView) view.findViewById(ResId.getResId("id", "lanbebex_pay_text_money"))).setText(String.format("%.2f元", payInfo.getMoney()));
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// The option layouts are compared by reference; selecting one clears the other, so the
		// pair behaves as a radio group.
		if (v == m_ali || v == m_weixin) {
			m_ali.setSelected(v == m_ali);
			m_weixin.setSelected(v == m_weixin);
		} else if (v.getId() == ResId.getResId("id", "lanbebex_pay_btn_submit")) {
			LanbeBexPayInfo payInfo = LTUtil.s_payInfo;
			// With no role reported yet, a new LanbeBexUserInfo is used so the request can still
			// be built, and the role parameters carry whatever its getters return.
			LanbeBexUserInfo role = LTUserData.s_userInfo != null ? LTUserData.s_userInfo : new LanbeBexUserInfo();
			// money goes out through String.valueOf, so 6.0 is sent as "6.0"; pay_type is "alipay"
			// while m_ali is selected and "wxpay" otherwise.
			httpRequest(10, LTUtil.getUrl("/pay/order", "user_id", LTUserData.s_curUserId,
					"order_id", payInfo.getOrderId(), "money", String.valueOf(payInfo.getMoney()),
					"currency", String.valueOf(payInfo.getCurrency()), "goods_name", payInfo.getGoodsName(),
					"goods_des", payInfo.getGoodsDes(), "notify_url", payInfo.getNotifyUrl(),
					"extra_info", payInfo.getExtraInfo(), "pay_type", m_ali.isSelected() ? "alipay" : "wxpay",
					"server_id", role.getServerId(), "server_name", role.getServerName(), "role_id", role.getRoleId(),
					"role_name", role.getRoleName(), "role_level", role.getRoleLevel()));
			createWaitDialog("下单中...", null);
		} else if (v.getId() == ResId.getResId("id", "lanbebex_pay_btn_return")) {
			getActivity().finish();
		}
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr)
	{
		JSONObject data = answerData(resultCode, resultStr, "下单失败:");
		if (data != null) {
			// pay_data is passed to the plugin unchanged; an answer without it passes an empty
			// string.
			LanbeBexManager.ipaynowPlugin.pay(data.optString("pay_data"), this);
		}
	}

	/**
	 * Called by the plugin with the outcome; on failure its message is appended to the toast and
	 * the screen stays so the user can choose again.
	 */
	public void onPayResult(boolean paid, String msg)
	{
		if (paid) {
			Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			Toast.makeText(getActivity(), "支付未完成:" + msg, Toast.LENGTH_SHORT).show();
		}
	}
}
