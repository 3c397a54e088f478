package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

/**
 * The comments that scroll over a garage as danmaku.
 */
public class DanmuData implements Serializable {

    /**
     * CarCommentsBean must stay Serializable, or serializing this class fails.
     */
    private List<CarCommentsBean> carComments;

    public List<CarCommentsBean> getCarComments() {
        return carComments;
    }
}
