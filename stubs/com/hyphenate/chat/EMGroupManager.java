// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate.chat;

/**
 * Group side of the client. The stand-in keeps no local group store (the app has no groups),
 * so loading finds nothing to load.
 */
public class EMGroupManager {

    EMGroupManager() {
    }

    /**
     * Empty here, unlike Hyphenate, which loads stored groups.
     */
    public void loadAllGroups() {
    }
}
