// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

/** A city with its counties (JSON key "counties"). */
public class City extends Area {

    private List<County> counties = new ArrayList<County>();

    public List<County> getCounties() {
        return counties == null ? new ArrayList<County>() : counties;
    }
}
