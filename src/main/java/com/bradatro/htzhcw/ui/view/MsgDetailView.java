/*
 * Receives one fetched message that has its biz_response.
 */
package com.bradatro.htzhcw.ui.view;

import com.bradatro.htzhcw.bean.MsgDetail;

/** One message shown in full. */
public interface MsgDetailView {
    void updateView(MsgDetail data);
}
