/*
 * Lists saved accounts through SimpleAdapter and adds a delete button to each row. The button
 * removes the account from storage and from the shown list, then asks the login screen to
 * resetUser.
 */
package com.lanbebex.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.LoginViewFragment;

import java.util.List;
import java.util.Map;

/**
 * The saved accounts under the login name; an item's delete removes that account.
 */
public class LTLoginUserAdapter extends SimpleAdapter {
    private final Context m_context;
    /**
     * This is the same list handed to SimpleAdapter, so removing from it changes what the adapter
     * shows once notifyDataSetChanged runs.
     */
    private final List<Map<String, Object>> m_data;

    public LTLoginUserAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        m_context = context;
        m_data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set on every bind because rows are recycled, and each bind captures its
        // own position.
        view.findViewById(ResId.getResId("id", "lanbebex_login_list_dele")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String userName = (String) m_data.get(position).get("lanbebex_login_list_user_name");
                LTUtil.getInstance().deleteUserData(m_context, userName);
                m_data.remove(position);
                notifyDataSetChanged();
                // s_loginFragment is null when none is set, and then only the list changes.
                if (LoginViewFragment.s_loginFragment != null) {
                    LoginViewFragment.s_loginFragment.resetUser();
                }
            }
        });
        return view;
    }
}
