/*
 * Read-only binding flags for an account, with no setters, so values arrive by deserialization;
 * mobile carries the bound number as text.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

/**
 * Which logins the account has bound: 1 means bound.
 */
public class BandInfo implements Serializable {

    private int isBindMobile;
    private String mobile;
    private int isBindWx;

    public int getIsBindMobile() {
        return isBindMobile;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIsBindWx() {
        return isBindWx;
    }
}
