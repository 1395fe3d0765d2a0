package com.mivono.parking.constent;

/**
 * 分享，第三方登录
 *
 */

public interface Constants {
	/**
	 * 
	 * 新浪微博appkey
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	/**
	 * 
	 * 回调地址,必须于新浪微博中设置的地址一致，不能随意改。
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * 
	 * 新浪微博 OAuth2.0 授权接口的 Scope 参数，多个权限用逗号分隔。
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
}
