// Stand-in for what Kotlin's Android extensions plugin (no longer part of Kotlin) generates for
// layout activity_splash: one view accessor per id that SplashActivity uses.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bradatro.htzhcw.R

/**
 * Reads call findViewById every time; Kotlin's Android extensions cache found views per activity.
 */
val Activity.mImgsplash: ImageView get() = findViewById(R.id.mImgsplash)
val Activity.privacy: View get() = findViewById(R.id.privacy)
val Activity.tvContet: TextView get() = findViewById(R.id.tvContet)
val Activity.tv_right_btn: TextView get() = findViewById(R.id.tv_right_btn)
val Activity.tv_left_btn: TextView get() = findViewById(R.id.tv_left_btn)
