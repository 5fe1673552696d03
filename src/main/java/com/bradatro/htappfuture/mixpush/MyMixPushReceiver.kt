package com.bradatro.htappfuture.mixpush

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.mixpush.core.MixPushMessage
import com.mixpush.core.MixPushPlatform
import com.mixpush.core.MixPushReceiver
import org.json.JSONObject

class MyMixPushReceiver:MixPushReceiver() {
    override fun onRegisterSucceed(context: Context, platform: MixPushPlatform) {
        Log.e("onRegisterSucceed",platform.toString())

    }

    override fun onNotificationMessageArrived(
        context: Context?,
        message: MixPushMessage?
    ) {
        super.onNotificationMessageArrived(context, message)
        Log.e("咪咪咪咪咪arr",message.toString())
    }

    override fun onNotificationMessageClicked(
        context: Context,
        message: MixPushMessage
    ) {
        Log.e("Clicked",message.toString())

        LogUtils.e("收到推送${message.toString()}")
        val intent = if (message.payload == null) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        } else {
            val payload = JSONObject(message.payload)
            val url = payload.optString("url", "")
            if (url == "") {
                context.packageManager.getLaunchIntentForPackage(context.packageName)
            } else {
                val uri = Uri.parse(payload.getString("url"))
                if (uri.scheme?.contains("http") != true) {
                    if (uri.path == "/user") {
                        // the value is read but not used
                        uri.getQueryParameter("userId")
                    }
                }
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtra("url", url)
            }
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
