// Stand-in for what Kotlin's Android extensions plugin (no longer part of Kotlin) generates for
// layout activity_setting: one view accessor per id that SettingActivity uses.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.bradatro.htzhcw.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Each read here calls findViewById again, while Kotlin's Android extensions keep found views in a
 * per-activity cache.
 */
val Activity.titleBar: CommonTitleBar get() = findViewById(R.id.titleBar)
val Activity.tvEmail: TextView get() = findViewById(R.id.tvEmail)
val Activity.tvPhone: TextView get() = findViewById(R.id.tvPhone)
val Activity.tvTax: TextView get() = findViewById(R.id.tvTax)
val Activity.tvFileSize: TextView get() = findViewById(R.id.tvFileSize)
val Activity.rlEmail: RelativeLayout get() = findViewById(R.id.rlEmail)
val Activity.rlPhone: RelativeLayout get() = findViewById(R.id.rlPhone)
val Activity.rlTax: RelativeLayout get() = findViewById(R.id.rlTax)
val Activity.rlClear: RelativeLayout get() = findViewById(R.id.rlClear)
val Activity.rlAboutUs: RelativeLayout get() = findViewById(R.id.rlAboutUs)
val Activity.rlChangePwd: RelativeLayout get() = findViewById(R.id.rlChangePwd)
