package com.tormevex.etool.login;

/**
 * Sign-in settings the host application sets at start.
 */
public class UserConfig {

	public static String QQ_APP_ID;

	public static String QQ_APP_KEY;

	public static String QQ_SCOPE;

	public static String WX_APP_ID;

	public static String WX_SECRET_KEY;

	public static String product;
}
