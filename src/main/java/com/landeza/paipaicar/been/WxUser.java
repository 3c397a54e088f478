package com.landeza.paipaicar.been;

/**
 * User info from WeChat's sns/userinfo, under WeChat's own keys.
 */
public class WxUser {
	/**
	 * Each field name must match WeChat's JSON key exactly; a renamed field is left null.
	 */
	public String openid;
	public String nickname;
	public String sex;
	public String province;
	public String city;
	public String headimgurl;
	public String unionid;
}
