/*
 * Serializable login reply holding a UserData loginResult and an int isNeedCheckMobile, which
 * reads 0 until it is set.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class WechatLogin implements Serializable {

    private UserData loginResult;
    private int isNeedCheckMobile;

    public UserData getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(UserData loginResult) {
        this.loginResult = loginResult;
    }

    public int getIsNeedCheckMobile() {
        return isNeedCheckMobile;
    }

    public void setIsNeedCheckMobile(int isNeedCheckMobile) {
        this.isNeedCheckMobile = isNeedCheckMobile;
    }
}
