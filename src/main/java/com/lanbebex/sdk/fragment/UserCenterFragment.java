package com.lanbebex.sdk.fragment;

public class UserCenterFragment extends LTBaseFragment
{
	/**
	 * The preference key of the auto-login flag.
	 */
	public static final String LoginIdentifacation = "LoginIdentifacation";
}
