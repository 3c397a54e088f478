/*
 * Endpoint addresses for the app's HTTP calls. Most entries are SERVER_URL with a relative path
 * appended; both parts are literals, so each sum is a compile-time constant inlined into the
 * calling classes, and changing SERVER_URL means those classes must be recompiled too. SERVER_URL
 * ends in a slash, so appended paths start without one. GET_VERFI_CODE_IMAGE holds two %s slots
 * and must be filled before use, for example with String.format and two arguments.
 */
package com.landeza.paipaicar.contants;

/**
 * Used only as a holder of constants; it declares no methods.
 */
public interface EnumUrl {	
	
	//app接口的地址
	public final static String SERVER_URL="http://ar.sample-host.example/";
	
	/**
	 * An independent absolute base: it is not built from SERVER_URL, so moving the API host leaves
	 * image addresses unchanged.
	 */
	public final static String ImageSERVER_URL="http://image.sample-host.example/";
	
	/**
	 * Also absolute, with the same logAct.action path as SEND_POINT below but its own host, so the
	 * two constants change independently.
	 */
	public static final String PointUrlTest = "http://api.sample-host.example/logAct.action";
	
	/** 打点上报 */
	public static final String SEND_POINT = SERVER_URL + "logAct.action";
	
	/**
	 * Worked example: the host root in SERVER_URL followed directly by app/get, with exactly one
	 * slash between them because the base already ends in one.
	 */
	public final static String GET_MAIN_DATA = SERVER_URL+"app/get";
	
	//微信&二维码登录
	/** 微信登录 */
	public final static String WECHAT_LOGIN = SERVER_URL + "app/wxLogin";
	/**
	 * Holds the same string as WECHAT_LOGIN, so both names reach the same path, and changing one
	 * does not change the other.
	 */
	public final static String LOGIN_4_WECHAT = SERVER_URL + "app/wxLogin";
	
	/** 获取验证码图片 */
	public final static String GET_VERFI_CODE_IMAGE = SERVER_URL + "app/imgcode/%s/%s";
	
	/** Token登录  游客登录*/
	public final static String TOKEN_LOGIN = SERVER_URL + "app/login";
	/**
	 * Paths are not uniform: some carry an app/ prefix (app/touristLogin, app/snsCar/matchPlatNo)
	 * and others do not (snsCar/addComment, chat/sendMessage), so a new entry must copy the exact
	 * server path rather than follow a pattern.
	 */
	public final static String TOURIST_LOGIN = SERVER_URL + "app/touristLogin";
	
	/** 获取图形验证码 */
	public final static String GET_VALIDATE_CODE_ICON = SERVER_URL + "app/v2/sendCode";
	
	//用户消息 --新版
	/** 获取首页小喇叭消息 */
	public static final String GET_NEWS_DATA = SERVER_URL + "chat/getMsgList";
	/** 领取礼品 */
	public static final String RECEIVE_GIFT = SERVER_URL + "chat/receiveGift";
	/** 获取单聊、群聊基础数据 */
	public static final String GET_BASE_MESSAGE = SERVER_URL + "chat/getBasicDataPaging";
	/** 获取单聊、群聊历史消息 */
	public static final String GET_HISTORY_MESSAGE = SERVER_URL + "chat/getHistoryMsgListPaging";
	/** 发送文本消息 */
	public static final String SEND_TXT_MESSAGE = SERVER_URL + "chat/sendMessage";
	/** 赠送礼品 */
	public static final String SEND_GIFT = SERVER_URL + "chat/sendGift";
	
	/** 主界面  更新已读状态*/
	public static final String IS_MAIN_POPUP_SHOW = SERVER_URL + "app/carAnth/updateIsRead";

	//首页气泡弹幕相关接口
	/** 获取弹幕文字 */
	public static final String GET_DANMU_DATA = SERVER_URL + "snsCar/getScrollComments";
	/** 添加评论 */
	public static final String SEND_COMMENT = SERVER_URL + "snsCar/addComment";
	/** 踩or顶 */
	public static final String LIKE_OR_STEP = SERVER_URL + "snsCar/likeOrStep";
	/** 举报评论 */
	public static final String SUBMIT_REPORT = SERVER_URL + "snsCar/reportComment";
	/** 获取更多评论 */
	public static final String GET_MORE_COMMENTS = SERVER_URL + "snsCar/getMoreComments";
	/** 车友登陆车牌搜索添加车辆 */
	public final static String ADD_CAR = SERVER_URL + "app/snsCar/matchPlatNo";
	/** 车友查询车辆信息 */
	public final static String SCAN_CAR = SERVER_URL + "app/snsCar/scanCar";
	
	/** 添加和修改都用这个*/
	public final static String GET_PLATE_NO_ADD = SERVER_URL + "snsCar/goEditCar";
	/** 扫牌 **/
	public final static String SCAN_PLATE = SERVER_URL + "snsCar/scanPlate";
	/** 我的车库信息 ***/
	public final static String GET_MY_CAR = SERVER_URL + "app/snsCar/getMyCarNums";
	/** 删除某车辆信息 **/
	public final static String DELETE_CAR = SERVER_URL + "snsCar/deleteCar";
	/** 车友扫描车牌验证 **/
	public final static String IDENTIFY_CAR = SERVER_URL + "snsCar/applyAuthXiaoBai";
	/** 我的车库- 获取我的 点赞/踩***/
	public final static String GET_MY_CAR_LIKES = SERVER_URL + "snsCar/getMyCarLikes";
	/** 车辆品牌车型列表  用作搜索添加车型***/
	public final static String GET_ALL_CARS = SERVER_URL + "snsCar/getCarBrandAndSey";
	/** 踩/顶详情**/
	public final static String GET_TRAMPLE_LIKE = SERVER_URL + "app/snsCar/likeIndex";
	/** 评论详情**/
	public final static String APP_SNSCAR_COMMENTINDEX = SERVER_URL + "app/snsCar/commentIndex";
	/** 点赞评论**/
	public final static String LIKE_COMMENT = SERVER_URL + "snsCar/likeComment";
	/** 删除评论**/
	public final static String DELETE_COMMENT = SERVER_URL + "app/snsCar/deleteComment";
	/** 写完数据后验证手机号**/
	public final static String IDENTIFY_MOBILE = SERVER_URL  + "app/snsCar/verifyPhone";
	/** 获取配置**/
	public final static String SNSCONFIG_GET = SERVER_URL +"snsConfig/get";
	
	/** 获取互动消息列表**/
	public final static String get_interaction_news = SERVER_URL +"interactiveMessage/getMsgList4App";
	
	/** 上传图片**/
	public final static String UPLOAD_IMG = SERVER_URL +"v1/tokenUrl";
	
	//意见反馈
	/** 提交意见反馈 */
	public static final String ADD_SUGGEST = SERVER_URL + "app/snsMember/addSuggest";
	
	//个人中心
	/** 获取左侧menu信息 */
	public static final String GET_LEFT_MENU_INFO = SERVER_URL + "app/snsMember/getLeftInfo";
	/** 获取个人信息 */
	public static final String GET_PERSONAL_INFO = SERVER_URL + "app/snsMember/getInfo";
	/** 修改手机号 */
	public static final String UPDATE_MOBILE = SERVER_URL + "app/snsMember/updateMobile";
	/** 获取绑定列表 */
	public static final String GET_BAND_INFO = SERVER_URL + "app/snsMember/getBinds";
	/** 解绑微信 */
	public static final String UNBAND_WX = SERVER_URL + "app/snsMember/unBind";
	/** 修改个人信息 */
	public static final String UPDATE_PERSONAL_INFO = SERVER_URL + "app/snsMember/updateInfo";
	
	//气泡弹幕“围观”相关接口
	public static final String GET_GANG_UP_NEWS = SERVER_URL + "snsNewChat/getListByToId";
}
