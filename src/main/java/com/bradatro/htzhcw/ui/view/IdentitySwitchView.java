/*
 * Callback for the identity switch page to redraw itself.
 */
package com.bradatro.htzhcw.ui.view;

/** The identity switch page. */
public interface IdentitySwitchView {
    void updateView();
}
