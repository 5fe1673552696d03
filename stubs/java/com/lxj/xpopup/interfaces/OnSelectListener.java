// Stand-in for the XPopup library (not served by any registry): only the members this app calls.
package com.lxj.xpopup.interfaces;

/** Receives the row picked in a list popup. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
