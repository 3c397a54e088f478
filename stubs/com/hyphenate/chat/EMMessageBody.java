// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate.chat;

/**
 * The body of a message. The stand-in only receives command messages, whose body is the raw
 * text the server sent for them.
 */
public class EMMessageBody {
    private final String text;

    EMMessageBody(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
