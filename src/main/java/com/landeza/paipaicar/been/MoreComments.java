package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a car's comments, with the number of pages there are.
 */
public class MoreComments implements Serializable {

    private List<CarCommentsBean> carComments;
    /**
     * 0 when absent. Compare the page just loaded with pageCount to know whether more pages exist.
     */
    private int pageCount;

    public List<CarCommentsBean> getCarComments() {
        return carComments;
    }

    public int getPageCount() {
        return pageCount;
    }
}
