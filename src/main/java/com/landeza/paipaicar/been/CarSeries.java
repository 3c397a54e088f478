/*
 * Recursive series node: each CarSeries may hold a list of child CarSeries.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

public class CarSeries implements Serializable {

    public String name;
    public String id;
    public String pinyin;
    public List<CarSeries> children;

}
