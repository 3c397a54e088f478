// Stand-in for the Hyphenate EaseUI library, written from the app's callers.
package com.hyphenate.easeui.widget.chatrow;

/**
 * Supplier of custom chat rows. The app only names this type (and returns null for it).
 */
public interface EaseCustomChatRowProvider {
}
