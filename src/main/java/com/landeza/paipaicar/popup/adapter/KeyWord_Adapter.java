/*
 * Feeds a grid of text keys from a fixed String array: getCount gives its length, getView puts
 * words[position] on an inflated key view, and getItem gives the same string. Subclasses such as
 * KeyWordAdapter pass their own array to the constructor.
 */
package com.landeza.paipaicar.popup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landeza.paipaicar.R;

/**
 * One key per entry of words, in grid order. getItem returns the key's text.
 */
public class KeyWord_Adapter extends BaseAdapter {
	private Context mContext;
	private String[] words;

	public KeyWord_Adapter(Context context, String[] words) {
		this.mContext = context;
		this.words = words;
	}

	@Override
	public int getCount() {
		// A null array shows no keys, so getItem and getView, which index the array directly, are
		// never asked for a row.
		return words == null ? 0 : words.length;
	}

	@Override
	public Object getItem(int position) {
		return words[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_keyword, parent, false);
		}
		TextView keyText = (TextView) convertView.findViewById(R.id.tv_adapter_keyword);
		// The text is set on every call, so a recycled key view never keeps its old letter.
		keyText.setText(words[position]);
		return convertView;
	}
}
