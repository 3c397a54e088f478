/*
 * Holds side-menu profile state: member id, user name, head logo string and four int values, each
 * behind a getter and setter. The ints default to 0 until set, and the setters have no range
 * checks, so any int is stored as given.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class LeftMenuInfo implements Serializable{

    private String memberExtraId;
    private String userName;
    private String headLogo;
    /**
     * Used like a flag, but typed as int; no mapping of values is defined in this class.
     */
    private int isCarRed;
    /**
     * An int with no fixed set of allowed values here; callers decide what each number means.
     */
    private int type;
    private int isShowCar;
    private int isShowAuth;

    public String getMemberExtraId() {
        return memberExtraId;
    }

    public void setMemberExtraId(String memberExtraId) {
        this.memberExtraId = memberExtraId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadLogo() {
        return headLogo;
    }

    public void setHeadLogo(String headLogo) {
        this.headLogo = headLogo;
    }

    public int getIsCarRed() {
        return isCarRed;
    }

    public void setIsCarRed(int isCarRed) {
        this.isCarRed = isCarRed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsShowCar() {
        return isShowCar;
    }

    public void setIsShowCar(int isShowCar) {
        this.isShowCar = isShowCar;
    }

    public int getIsShowAuth() {
        return isShowAuth;
    }

    public void setIsShowAuth(int isShowAuth) {
        this.isShowAuth = isShowAuth;
    }
}
