/*
 * Receives WeChat's callback intent. onCreate passes the intent to the shared IWXAPI from WXUtils,
 * with this activity as the handler, and then finishes at once. Only a response to a card-package
 * choice is acted on: its card list goes through setWXResult to the function object of the newest
 * open MainWebActivity. Other responses and all requests are ignored.
 */
package com.bradatro.htzhcw.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat hands its answers to this screen (&lt;package&gt;.wxapi.WXEntryActivity): the app's IWXAPI reads
 * them, the invoices chosen from the card package go to the open web module's setWxfpResult, and the screen
 * closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXUtils.getInstance(this).getIwxapi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof ChooseCardFromWXCardPackage.Resp)) {
            return;
        }
        // Walks APP.activities from the end, so the most recently added MainWebActivity gets the
        // list; if none is open, the result is dropped.
        for (int i = APP.activities.size() - 1; i >= 0; i--) {
            if (APP.activities.get(i) instanceof MainWebActivity) {
                ((MainWebActivity) APP.activities.get(i)).getFunctionImpl()
                        .setWXResult(((ChooseCardFromWXCardPackage.Resp) resp).cardItemList);
                return;
            }
        }
    }
}
