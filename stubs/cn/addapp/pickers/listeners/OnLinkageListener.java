// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.listeners;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

/** Told which address an AddressPicker confirmed; county is null when counties are hidden. */
public interface OnLinkageListener {
    void onAddressPicked(Province province, City city, County county);
}
