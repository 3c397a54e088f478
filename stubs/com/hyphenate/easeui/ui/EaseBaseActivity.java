// Stand-in for the Hyphenate EaseUI library, written from the app's callers.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat screens: a plain FragmentActivity.
 */
public class EaseBaseActivity extends FragmentActivity {
}
