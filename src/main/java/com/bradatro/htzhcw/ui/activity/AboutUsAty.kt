package com.bradatro.htzhcw.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.bradatro.htzhcw.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class AboutUsAty : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aboutus)
        findViewById<TextView>(R.id.tvVersion).text = "版本 ${AppUtils.getAppVersionName()}"
        findViewById<CommonTitleBar>(R.id.titleBar).leftTextView.setOnClickListener {
            ActivityUtils.finishActivity(this)
        }
        findViewById<TextView>(R.id.tvYhxy).setOnClickListener {//服务协议
            val intent = Intent(this, WebViewAty::class.java)
            intent.putExtra("url", "yhxy")
            ActivityUtils.startActivity(intent)
        }
        findViewById<TextView>(R.id.tvYszc).setOnClickListener {//隐私政策
            val intent = Intent(this, WebViewAty::class.java)
            intent.putExtra("url", "yszc")
            ActivityUtils.startActivity(intent)
        }

        findViewById<Button>(R.id.btnCarmera).setOnClickListener {

        }

    }
}
