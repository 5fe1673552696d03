/*
 * Shows the image from the "url" extra in a zoomable PhotoView loaded by Glide, and closes when
 * the title bar's left text is tapped.
 */
package com.bradatro.htzhcw.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.bradatro.htzhcw.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class PhotoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photoview)
        var url = intent.getStringExtra("url")
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(url).into(findViewById<PhotoView>(R.id.photoView))
        findViewById<CommonTitleBar>(R.id.titleBar).leftTextView.setOnClickListener {
            ActivityUtils.finishActivity(this)
        }
    }
}
