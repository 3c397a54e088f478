// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.entity;

import java.io.Serializable;

/**
 * One named area of the address data (asset city.json): an id and a name. Gson fills the fields
 * by their names, areaId and areaName.
 */
public abstract class Area implements Serializable {

    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
