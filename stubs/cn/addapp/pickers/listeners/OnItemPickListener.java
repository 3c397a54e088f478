// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.listeners;

/** Told which item a SinglePicker confirmed. */
public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
