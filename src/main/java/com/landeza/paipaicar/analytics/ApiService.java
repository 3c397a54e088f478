/*
 * Maps each server operation to a fixed endpoint and hands the caller's params and callback to
 * ApiClient.postRequest unchanged. Every method therefore behaves the same way: the token is added
 * when App.token is set, device headers are attached, and the callback sees only JSON object
 * replies or an empty-string failure. Callers build the params themselves; no method checks or
 * adds fields of its own.
 */
package com.landeza.paipaicar.analytics;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.callback.JsonResponseCallback;

public class ApiService {

    /**
     * Kept only to build the client; no method reads it.
     */
    private Context context;
    /**
     * One ApiClient serves every method of this service, and it creates a fresh HTTP client for
     * each request.
     */
    ApiClient client;

    public ApiService(Context context) {
        this.context = context;
        client = new ApiClient(context);
    }

    /**
     * Login calls usually run before App.token is set. postRequest then sends the params as given
     * and logs the missing token.
     */
    public void codeLogin(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/codeLogin", params, callback);
    }

    /**
     * Any token parameter the caller already put in is left untouched by postRequest.
     */
    public void login(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/login", params, callback);
    }

    /**
     * If App.token still holds a previous session's token, it is added to this request too, since
     * postRequest only checks that the token is non-empty.
     */
    public void touristLogin(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/touristLogin", params, callback);
    }

    /**
     * The JSON object reply goes to the callback as is; filling App.userData from it is up to the
     * caller.
     */
    public void getUserData(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/get", params, callback);
    }

    public void getMyCarNums(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsCar/getMyCarNums", params, callback);
    }

    /**
     * scanPlate and scanCar send only what the caller puts in params; any plate or image data must
     * already be there.
     */
    public void scanPlate(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/scanPlate", params, callback);
    }

    public void scanCar(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsCar/scanCar", params, callback);
    }

    public void getLikeIndex(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsCar/likeIndex", params, callback);
    }

    public void likeOrStep(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/likeOrStep", params, callback);
    }

    public void getCommentIndex(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsCar/commentIndex", params, callback);
    }

    public void getScrollComments(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/getScrollComments", params, callback);
    }

    public void getMoreComments(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/getMoreComments", params, callback);
    }

    public void addComment(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/addComment", params, callback);
    }

    /**
     * A server-side refusal that comes back as a JSON object with a success status reaches
     * onSuccess. failure("") is called only when the HTTP call itself fails.
     */
    public void deleteComment(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsCar/deleteComment", params, callback);
    }

    /**
     * Callback success only means the server returned a JSON object; nothing here goes through the
     * chat SDK.
     */
    public void sendMessage(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/chat/sendMessage", params, callback);
    }

    /**
     * Paging arguments, if any, come from the caller's params.
     */
    public void getHistoryMsgList(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/chat/getHistoryMsgListPaging", params, callback);
    }

    public void getBasicDataPaging(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/chat/getBasicDataPaging", params, callback);
    }

    public void sendGift(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/chat/sendGift", params, callback);
    }

    public void receiveGift(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/chat/receiveGift", params, callback);
    }

    public void getMyCarLikes(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/getMyCarLikes", params, callback);
    }

    public void likeComment(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/likeComment", params, callback);
    }

    public void deleteCar(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/deleteCar", params, callback);
    }

    public void getMsgList(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/chat/getMsgList", params, callback);
    }

    public void getInteractiveMsgList(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/interactiveMessage/getMsgList4App", params, callback);
    }

    public void getChatListByToId(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsNewChat/getListByToId", params, callback);
    }

    public void getCarBrandAndSeries(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/getCarBrandAndSey", params, callback);
    }

    public void matchPlatNo(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsCar/matchPlatNo", params, callback);
    }

    /**
     * Goes through the same token logic as the rest, so a logged-out user sends the request
     * without a token.
     */
    public void sendVerifyCode(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/v2/sendCode", params, callback);
    }

    /**
     * Whatever the WeChat login step produced must be put into params by the caller; this method
     * does not call the WeChat SDK.
     */
    public void wxLogin(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/wxLogin", params, callback);
    }

    public void getLeftInfo(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsMember/getLeftInfo", params, callback);
    }

    public void getMemberInfo(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsMember/getInfo", params, callback);
    }

    public void getBinds(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsMember/getBinds", params, callback);
    }

    public void unBind(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsMember/unBind", params, callback);
    }

    public void updateMobile(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsMember/updateMobile", params, callback);
    }

    public void addSuggest(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsMember/addSuggest", params, callback);
    }

    public void applyAuth(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/applyAuth", params, callback);
    }

    public void applyAuthXiaoBai(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/applyAuthXiaoBai", params, callback);
    }

    public void getSnsConfig(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsConfig/get", params, callback);
    }

    public void updateMemberInfo(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsMember/updateInfo", params, callback);
    }

    public void reportComment(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/reportComment", params, callback);
    }

    public void goEditCar(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/snsCar/goEditCar", params, callback);
    }

    public void verifyPhone(RequestParams params, JsonResponseCallback callback) {
        client.postRequest("https://ar.service.example/app/snsCar/verifyPhone", params, callback);
    }

    public void updateIsRead(RequestParams params, JsonResponseCallback callback) {
        // Like every method here it returns at once; the result arrives later through the
        // callback.
        client.postRequest("https://ar.service.example/app/carAnth/updateIsRead", params, callback);
    }
}
