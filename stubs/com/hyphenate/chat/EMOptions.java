// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate.chat;

/**
 * Options handed to EaseUI.init. The stand-in has no invitations, so the setting is only kept.
 */
public class EMOptions {
    private boolean acceptInvitationAlways = true;

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }
}
