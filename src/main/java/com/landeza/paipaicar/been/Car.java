/*
 * Groups a heading string with a list of CarBrand entries behind getters and setters; the list
 * stays null until set.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

public class Car implements Serializable {

    private String headTitle;
    private List<CarBrand> dictionaries;

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public List<CarBrand> getDictionaries() {
        return dictionaries;
    }

    public void setDictionaries(List<CarBrand> dictionaries) {
        this.dictionaries = dictionaries;
    }
}
