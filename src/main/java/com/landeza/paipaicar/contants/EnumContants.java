/*
 * Shared constants referenced by name elsewhere in the app: storage keys, identifier strings and a
 * few numeric and text settings. Being interface fields, every one is implicitly public static
 * final, so each use is a compile-time constant copied into the class that reads it.
 */
package com.landeza.paipaicar.contants;

public interface EnumContants {
	
	public static final String SP_NAME = "paipaicar";
	public static final String Token = "Token";
	
	/**
	 * Kept with the tel: scheme prefix already attached, so it is a complete URI string rather
	 * than bare digits.
	 */
	public static final String PhoneNum="tel:0000-00000000";
	
	//男
	public static final String Male = "男";
	
	//联网超时时间
	public static final int NetConnectTimeOut = 10;
	
	//数据读取超时时间
	public static final int NetReadTimeOut = 10;
	
	/**
	 * Here and in the com_landeza_paipaicar_ entries below, the stored value differs from the
	 * field name, so code must match on the constant, not on a retyped name.
	 */
	public static final String ChatMessageReceiver = "com_landeza_paipaicar_chatmessagereceiver";
	
	/** app启动次数*/
	public static final String App_Open_Times= "App_Open_Times";
	
	//首页引导
	public static final String Main_Mask = "Main_Mask";
	
	//首页拍照引导
	public static final String Main_Mask_Camera="Main_Mask_Camera";
	
	//显示图标车库
	public static final String mian_garage_icon= "mian_garage_icon";
	
	//显示"我的车库"引导
	public static final String Main_Mask_Garage = "Main_Mask_Garage";
	
	//显示扫描页面引导
	public static final String ScanInfoMask = "ScanInfoMask";
	
	public static final String My_Car_Garage_Mask="My_Car_Garage_Mask";
	
	public static final String Other_Garage_Left_Menu_Mask="Other_Garage_Danmu_Mask";
	
	public static final String Other_Garage_Danmu_Mask="Other_Garage_Danmu_Mask";
	
	public static final String Other_Garage_Gouda_Mask="Other_Garage_Danmu_Mask";
	
	public static final String CloseLoginActivity = "com_landeza_paipaicar_closeloginactivity";
	
	public static final String Refresh_ScanInfoActivity_Right_Title_Red_Piont = "com_landeza_paipaicar_ScanInfoActivity_Right_Title_Red_Piont";
	
	public static final String Refresh_OtherGargeActivity_Right_Title_Red_Piont = "com_landeza_paipaicar_OtherGargeActivity_Right_Title_Red_Piont";
	
	public static final String Refresh_NewsActivityData = "com_landeza_paipaicar_refresh_newsactivity_data";
	
	public static final String Refresh_GangUpNewsActivityData = "com_landeza_paipaicar_refresh_gangupnewsactivitydata";
	
	public static final String Refresh_InteractionNewsActivityData = "com_landeza_paipaicar_refresh_interactionnewsactivitydata";
	
	public static final String Refresh_MainActivityNewPointData = "com_landeza_paipaicar_refresh_mainactivitynewpointdata";
	
	/**
	 * Held as a String rather than an int, so it can be passed straight to places that expect
	 * text.
	 */
	public static final String PageSize = "50";
}
