/*
 * Runs the splash screen: the logo scales up over 2.5 seconds, and when that ends the privacy
 * panel is shown. The panel's text gets two coloured, underline-free clickable ranges that open
 * WebViewAty with different url extras. Accepting marks firstopen, opens LoginAty, finishes the
 * splash and calls APP.initBindService; declining only finishes.
 */
package com.bradatro.htzhcw.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.content.ContextCompat
import com.bradatro.htzhcw.APP
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.bean.UserInfo
import com.bradatro.htzhcw.utils.SimpleAnimationListener
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : Activity() {

    private var scaleAnimation: ScaleAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // initAnim must run first, since scaleAnimation stays null until it does.
        initAnim()
        mImgsplash.startAnimation(scaleAnimation)
        initPrivacy()
    }

    fun initAnim() {
        // Scales from 1.0 to 1.1 on both axes around the view's centre (pivot 0.5 of its own
        // size), so a 100-pixel logo ends at 110 pixels.
        scaleAnimation = ScaleAnimation(
            1.0f,
            1.1f,
            1.0f,
            1.1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // fillAfter keeps the logo at 1.1 after the run instead of snapping back.
        scaleAnimation?.fillAfter = true
        scaleAnimation?.duration = 2500
        scaleAnimation?.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                privacy.visibility = View.VISIBLE
            }
        })

    }


    fun initPrivacy() {
        val mSpanningable = SpannableStringBuilder()
        mSpanningable.append(resources.getString(R.string.privacy))
        //设置2个字体的颜色
        val colorSpan = ForegroundColorSpan(resources.getColor(android.R.color.holo_red_dark))
        val colorSpan1 = ForegroundColorSpan(resources.getColor(android.R.color.holo_red_dark))
        // The offsets are character positions in the privacy string, with the end excluded, so
        // 57..65 covers eight characters and 66..74 another eight. Editing that string's text
        // means moving these numbers.
        mSpanningable.setSpan(colorSpan, 57, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        mSpanningable.setSpan(colorSpan1, 66, 74, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)


        // 去除文字下划线

        class CustomClickableSpan1 : ClickableSpan() {

            override fun onClick(widget: View) {
                val intent = Intent(this@SplashActivity, WebViewAty::class.java)
                intent.putExtra("url", "yhxy")
                startActivity(intent)
            }

            // UI绘制
            override fun updateDrawState(ds: TextPaint) {
                //去除下划线
                ds.isUnderlineText = false
            }
        }

        class CustomClickableSpan2 : ClickableSpan() {

            override fun onClick(widget: View) {
                val intent = Intent(this@SplashActivity, WebViewAty::class.java)
                intent.putExtra("url", "yszc")
                startActivity(intent)

            }

            // UI绘制
            override fun updateDrawState(ds: TextPaint) {
                //去除下划线
                ds.isUnderlineText = false
            }
        }
        //设置超链接
        mSpanningable.setSpan(CustomClickableSpan1(), 57, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The click spans share the colour spans' ranges. Their updateDrawState skips the default
        // link styling, so the ForegroundColorSpan supplies the colour.
        mSpanningable.setSpan(CustomClickableSpan2(), 66, 74, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // 为我们的TextView设置SpannableStringBuilder对象
        tvContet.text = mSpanningable
        // 去除点击后的背景色
        tvContet.highlightColor = ContextCompat.getColor(this, android.R.color.transparent)
        // 激活链接
        tvContet.movementMethod = LinkMovementMethod.getInstance()

        // Stores firstopen as "no", opens login and finishes the splash before calling
        // APP.initBindService.
        tv_right_btn.setOnClickListener {
            UserInfo.getInstance().firstopen = "no"
            val intent = Intent(this, LoginAty::class.java)
            startActivity(intent)
            this@SplashActivity.finish()
            APP.initBindService()
        }

        // Declining finishes without setting firstopen or opening login.
        tv_left_btn.setOnClickListener {
            this@SplashActivity.finish()
        }
    }
}
