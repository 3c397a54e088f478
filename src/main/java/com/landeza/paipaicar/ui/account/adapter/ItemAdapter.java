/*
 * Binds the shared recycler adapter base to String items and adds nothing of its own.
 */
package com.landeza.paipaicar.ui.account.adapter;

public class ItemAdapter extends BaseRecyclerAdapter<String> {
}
