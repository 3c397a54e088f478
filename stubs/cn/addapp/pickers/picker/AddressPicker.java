// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;

/**
 * Picks province, city and county from linked columns: moving the province column reloads the
 * cities, moving the city column reloads the counties. The province or county column can be
 * hidden; a hidden county is reported as null.
 */
public class AddressPicker extends WheelPicker {

    private final List<Province> provinces = new ArrayList<Province>();
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    private float[] columnWeights = null;
    private int provinceIndex, cityIndex, countyIndex;
    private OnLinkageListener onLinkageListener;
    private View provinceColumn, cityColumn, countyColumn;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        if (provinces != null) {
            this.provinces.addAll(provinces);
        }
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Width shares of the shown columns (city, county when the province is hidden). */
    public void setColumnWeight(float first, float second) {
        columnWeights = new float[]{first, second};
    }

    public void setColumnWeight(float first, float second, float third) {
        columnWeights = new float[]{first, second, third};
    }

    /**
     * Selects the areas whose names match (exactly, or one name starting with the other, so
     * "广东" finds "广东省"). A name that matches nothing leaves that column at its first item.
     */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = Math.max(0, find(provinces, province));
        if (find(provinces, province) < 0 && (city == null || city.length() == 0)) {
            // A name that is no province may be a city ("深圳"): select the province holding it.
            for (int i = 0; i < provinces.size(); i++) {
                if (find(provinces.get(i).getCities(), province) >= 0) {
                    provinceIndex = i;
                    city = province;
                    break;
                }
            }
        }
        cityIndex = Math.max(0, find(cities(), city));
        countyIndex = Math.max(0, find(counties(), county));
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        this.onLinkageListener = listener;
    }

    private static int find(List<? extends Area> areas, String name) {
        if (name == null || name.length() == 0) {
            return -1;
        }
        for (int i = 0; i < areas.size(); i++) {
            String areaName = areas.get(i).getAreaName();
            if (areaName != null && (areaName.equals(name) || areaName.startsWith(name) || name.startsWith(areaName))) {
                return i;
            }
        }
        return -1;
    }

    private List<City> cities() {
        return provinceIndex < provinces.size() ? provinces.get(provinceIndex).getCities() : new ArrayList<City>();
    }

    private List<County> counties() {
        List<City> cities = cities();
        return cityIndex < cities.size() ? cities.get(cityIndex).getCounties() : new ArrayList<County>();
    }

    private static String[] names(List<? extends Area> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).getAreaName();
        }
        return names;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        provinceColumn = makeColumn(names(provinces), provinceIndex, new OnColumnChangeListener() {
            @Override
            public void onChanged(int index) {
                provinceIndex = index;
                cityIndex = 0;
                countyIndex = 0;
                setColumnItems(cityColumn, names(cities()), 0);
                setColumnItems(countyColumn, names(counties()), 0);
            }
        });
        cityColumn = makeColumn(names(cities()), cityIndex, new OnColumnChangeListener() {
            @Override
            public void onChanged(int index) {
                cityIndex = index;
                countyIndex = 0;
                setColumnItems(countyColumn, names(counties()), 0);
            }
        });
        countyColumn = makeColumn(names(counties()), countyIndex, new OnColumnChangeListener() {
            @Override
            public void onChanged(int index) {
                countyIndex = index;
            }
        });
        List<View> shown = new ArrayList<View>();
        if (!hideProvince) {
            shown.add(provinceColumn);
        }
        shown.add(cityColumn);
        if (!hideCounty) {
            shown.add(countyColumn);
        }
        for (int i = 0; i < shown.size(); i++) {
            float weight = columnWeights != null && i < columnWeights.length ? columnWeights[i] : 1f;
            layout.addView(shown.get(i), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        }
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onLinkageListener == null || provinces.isEmpty()) {
            return;
        }
        Province province = provinces.get(provinceIndex);
        List<City> cities = cities();
        City city = cities.isEmpty() ? null : cities.get(Math.min(cityIndex, cities.size() - 1));
        List<County> counties = counties();
        County county = hideCounty || counties.isEmpty() ? null : counties.get(Math.min(countyIndex, counties.size() - 1));
        onLinkageListener.onAddressPicked(province, city, county);
    }
}
