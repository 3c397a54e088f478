// Stand-in for the Hyphenate EaseUI library, written from the app's callers.
package com.hyphenate.easeui.domain;

/**
 * A big expression of the input menu. The stand-in menu has no expression panel, so the app only
 * names this type in a listener method.
 */
public class EaseEmojicon {
}
