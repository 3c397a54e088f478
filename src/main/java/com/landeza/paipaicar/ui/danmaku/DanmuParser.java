package com.landeza.paipaicar.ui.danmaku;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Reads the bili-style XML of R.raw.comments: <i><d p="time,type,size,color,...">text</d>...</i>.
 * time is in seconds, type is the danmaku type, size the text size and color a decimal RGB value.
 * An entry with a bad p attribute or an unknown type is skipped; a broken document keeps the
 * entries read before the fault.
 */
public class DanmuParser extends BaseDanmakuParser {

	@Override
	protected IDanmakus parse() {
		Danmakus danmakus = new Danmakus();
		// No source, or a source that is not a stream, gives an empty list instead of an error.
		if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
			return danmakus;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput((InputStream) mDataSource.data(), "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "d".equals(parser.getName())) {
					String attributes = parser.getAttributeValue(null, "p");
					// nextText leaves the parser on the closing </d>, and parser.next() then moves
					// past it.
					BaseDanmaku item = createItem(attributes, parser.nextText());
					if (item != null) {
						danmakus.addItem(item);
					}
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return danmakus;
	}

	/**
	 * Builds one danmaku from the p attribute and the text, or returns null. The size is
	 * multiplied by density minus 0.6, so 25 on a density-3 screen becomes 60.
	 */
	private BaseDanmaku createItem(String attributes, String text) {
		if (attributes == null || text == null) {
			return null;
		}
		String[] values = attributes.split(",");
		// Four fields are needed for time, type, size and colour. Any further fields are ignored.
		if (values.length < 4) {
			return null;
		}
		try {
			// Seconds to milliseconds, so "12.5" becomes 12500.
			long time = (long) (Float.parseFloat(values[0]) * 1000);
			int type = Integer.parseInt(values[1]);
			float size = Float.parseFloat(values[2]);
			// Keeps the low 24 bits and forces full alpha. 16777215 gives opaque white, 255 gives
			// opaque blue, and higher bits are dropped.
			int color = (int) (0xFF000000L | (Long.parseLong(values[3]) & 0xFFFFFFL));
			BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(type, mContext);
			// A null from the factory is skipped, like a bad attribute.
			if (item == null) {
				return null;
			}
			item.setTime(time);
			// Sizes are given for a low-density screen and grow with the screen density.
			item.textSize = size * (Resources.getSystem().getDisplayMetrics().density - 0.6f);
			item.textColor = color;
			// Black text gets a white outline, any other colour a black one.
			item.textShadowColor = color == Color.BLACK ? Color.WHITE : Color.BLACK;
			item.text = text;
			return item;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
