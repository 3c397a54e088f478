package com.landeza.paipaicar.been;

public class WxLogin {
	public String access_token;//access_token	接口调用凭证
	/**
	 * Held as a String, so parse it before any time arithmetic.
	 */
	public String expires_in;//	access_token接口调用凭证超时时间
	public String refresh_token;//	用户刷新access_token
	public String openid;//	授权用户唯一标识
	public String scope;//	用户授权的作用域
	public String errcode;
	public String errmsg;
}
