/*
 * Holds the login reply: the token string and the signed-in user, both Serializable so the pair
 * can be stored or passed whole. In UserBean only logo and userName have setters, so those two can
 * be changed in place while extraId and mobile stay as received.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

/**
 * Login result: the session token and the signed-in user.
 */
public class UserData implements Serializable {

    /**
     * No setter exists, so a different token means a different UserData.
     */
    private String token;
    private UserBean user;

    public String getToken() {
        return token;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * extraId is also the chat account's name and password.
     */
    public static class UserBean implements Serializable {

        private String extraId;
        private String mobile;
        private String logo;
        private String userName;

        public String getExtraId() {
            return extraId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
