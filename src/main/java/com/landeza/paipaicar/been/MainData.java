/*
 * Holds share settings and a list of AuthResults; Share is non-static, so it needs a MainData
 * instance.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

public class MainData implements Serializable{

    public Share share;
    public List<AuthResults> authResults;

    public class Share implements Serializable{

        public String shareLogo;
        public String shareTitle;
        public String shareUrl;


    }

}
