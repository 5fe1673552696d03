package com.bradatro.htzhcw.ui.view;

/** The message centre: unread counts of the two kinds of message. */
public interface MessageView {
    /** Unread personal messages, as text ("0" when none). */
    void updatePersonal(String num);

    /** Unread platform messages, as text ("0" when none). */
    void updatePlatform(String num);
}
