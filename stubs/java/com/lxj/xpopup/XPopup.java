// Stand-in for the XPopup library (not served by any registry): only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** Entry point for building popups. */
public class XPopup {

    private XPopup() {
    }

    /** Collects the popup options, then builds the popup. */
    public static class Builder {
        private final Context context;
        private boolean darkTheme;
        private boolean shadowBg = true;
        private PopupAnimation animation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isDarkTheme(boolean darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        public Builder hasShadowBg(boolean shadowBg) {
            this.shadowBg = shadowBg;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            this.animation = animation;
            return this;
        }

        /** A list anchored to the bottom of the screen; a tap on a row reports it and closes. */
        public BottomListPopupView asBottomList(String title, String[] items, OnSelectListener listener) {
            return new BottomListPopupView(context, title, items, listener, darkTheme, shadowBg, animation);
        }
    }
}
