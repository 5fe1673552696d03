package com.bradatro.htappfuture.mixpush

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.mixpush.core.MixPushMessage
import com.mixpush.core.MixPushPassThroughReceiver
import com.mixpush.core.MixPushPlatform

class MyPassThroughReceiver:MixPushPassThroughReceiver {
    override fun onRegisterSucceed(context: Context?, platform: MixPushPlatform?) {
        Log.e("onRegisterSucceed", platform.toString())
    }

    override fun onReceiveMessage(context: Context?, message: MixPushMessage?) {
        LogUtils.e("000000", "接收到透传消息, payload=" + message?.payload)
    }
}
