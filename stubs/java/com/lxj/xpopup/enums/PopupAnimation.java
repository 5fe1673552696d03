// Stand-in for the XPopup library (not served by any registry): only the members this app calls.
package com.lxj.xpopup.enums;

/** How a popup enters the screen. */
public enum PopupAnimation {
    /** Slides up from the bottom edge while fading in. */
    TranslateAlphaFromBottom
}
