// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate.chat;

import java.util.Map;

/**
 * A received message: its body and its extension attributes (whole numbers are Long).
 */
public class EMMessage {
    private final EMMessageBody body;
    private final Map<String, Object> ext;

    EMMessage(EMMessageBody body, Map<String, Object> ext) {
        this.body = body;
        this.ext = ext;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Map<String, Object> ext() {
        return ext;
    }
}
