// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.entity;

/** A county or district, the last level of the address data. */
public class County extends Area {
}
