// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

/** A province with its cities (JSON key "cities"). */
public class Province extends Area {

    private List<City> cities = new ArrayList<City>();

    public List<City> getCities() {
        return cities == null ? new ArrayList<City>() : cities;
    }
}
