// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat side of the client: keeps the message listeners and hands them received command
 * messages. The stand-in keeps no local conversation store, so loading finds nothing to load.
 */
public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Drops the listeners of an application the client no longer serves. */
    void removeAllListeners() {
        listeners.clear();
    }

    /**
     * Empty in this stub, unlike Hyphenate, whose loadAllConversations loads the stored
     * conversations into memory.
     */
    public void loadAllConversations() {
    }

    /**
     * Called on the main thread with the command messages of one poll.
     */
    void deliverCmdMessages(List<EMMessage> messages) {
        for (EMMessageListener listener : listeners) {
            listener.onCmdMessageReceived(messages);
        }
    }
}
