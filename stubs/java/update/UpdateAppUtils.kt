// Stand-in for the UpdateAppUtils library (not served by any registry): only the members this app calls.
package update

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import listener.OnInitUiListener
import model.UiConfig
import model.UpdateConfig

/**
 * Shows an "update available" dialog on the top activity. Its update button opens apkUrl with
 * ACTION_VIEW (the browser or a store does the download); no download happens in-app.
 */
object UpdateAppUtils {
    private var apkUrl: String = ""
    private var updateTitle: String = ""
    private var updateContent: String = ""
    private var updateConfig = UpdateConfig()
    private var uiConfig = UiConfig("PLENTIFUL", null)
    private var onInitUiListener: OnInitUiListener? = null

    fun getInstance(): UpdateAppUtils = this

    fun apkUrl(apkUrl: String): UpdateAppUtils {
        this.apkUrl = apkUrl
        return this
    }

    fun updateTitle(title: String): UpdateAppUtils {
        this.updateTitle = title
        return this
    }

    fun updateContent(content: String): UpdateAppUtils {
        this.updateContent = content
        return this
    }

    fun updateConfig(config: UpdateConfig): UpdateAppUtils {
        this.updateConfig = config
        return this
    }

    fun uiConfig(config: UiConfig): UpdateAppUtils {
        this.uiConfig = config
        return this
    }

    fun setOnInitUiListener(listener: OnInitUiListener?): UpdateAppUtils {
        this.onInitUiListener = listener
        return this
    }

    /** Builds and shows the dialog; nothing happens when no activity is on screen. */
    fun update() {
        val activity: Activity = ActivityUtils.getTopActivity() ?: return
        if (activity.isFinishing) return

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val layoutId = uiConfig.customLayoutId
        val content: View = if (uiConfig.uiType == "CUSTOM" && layoutId != null) {
            LayoutInflater.from(activity).inflate(layoutId, null, false)
        } else {
            defaultView(activity)
        }
        textById(activity, content, "tv_update_title")?.text = updateTitle
        textById(activity, content, "tv_update_content")?.text = updateContent

        var root: View = content
        val sure = viewById(activity, content, "btn_update_sure") ?: run {
            // The layout has no update button of its own: one is added under it.
            val column = LinearLayout(activity)
            column.orientation = LinearLayout.VERTICAL
            column.addView(content, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val button = Button(activity)
            button.text = "立即更新"
            column.addView(button, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            root = column
            button
        }
        val config = updateConfig
        val url = apkUrl
        sure.setOnClickListener {
            dialog.dismiss()
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                if (config.showInstallLoading) {
                    Toast.makeText(activity, "正在下载更新…", Toast.LENGTH_SHORT).show()
                }
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, "无法打开下载地址", Toast.LENGTH_SHORT).show()
            }
        }
        viewById(activity, content, "btn_update_cancel")?.setOnClickListener { dialog.dismiss() }

        onInitUiListener?.onInitUpdateUi(content, config, uiConfig)

        dialog.setContentView(root)
        dialog.show()
    }

    private fun defaultView(activity: Activity): View {
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
            activity.resources.displayMetrics).toInt()
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(pad, pad, pad, pad)
        val title = TextView(activity)
        title.text = updateTitle
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        column.addView(title)
        val message = TextView(activity)
        message.text = updateContent
        message.setPadding(0, pad / 2, 0, 0)
        column.addView(message)
        return column
    }

    private fun viewById(activity: Activity, root: View, name: String): View? {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        return if (id == 0) null else root.findViewById(id)
    }

    private fun textById(activity: Activity, root: View, name: String): TextView? =
        viewById(activity, root, name) as? TextView
}
