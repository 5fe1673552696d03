/*
 * Shows the app-update prompts and the keyword dialog. showPop hands the update flow to the
 * UpdateAppUtils singleton with a custom layout, while showDialog asks through a MaterialDialog
 * and opens the download link outside the app. showInputDialog confirms a keyword before opening
 * MainWebActivity, and both dialogs write into the UserInfo singleton.
 */
package com.bradatro.htzhcw.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.bean.UserInfo
import com.bradatro.htzhcw.ui.web.MainWebActivity
import listener.OnInitUiListener
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

class LocalUtils {
    companion object {
        /**
         * Each builder call configures the same singleton instance, and the closing update() call
         * starts the prompt with everything set before it.
         */
        fun showPop(apkUrl: String, updateTitle: String, updateContent: String) {
            UpdateAppUtils
                .getInstance()
                .apkUrl(apkUrl) //下载地址
                .updateTitle(updateTitle) //标题
                .updateContent(updateContent) //更新内容
                .updateConfig(UpdateConfig(showInstallLoading = true))
                .uiConfig( UiConfig("CUSTOM", R.layout.view_update_dialog_custom))
                .setOnInitUiListener(object : OnInitUiListener{
                    override fun onInitUpdateUi(
                        updateUI: View?,
                        updateConfig: UpdateConfig,
                        uiConfig: UiConfig
                    ) {
                        // These labels receive fixed text that does not depend on the arguments
                        // passed to showPop, and the safe calls leave them untouched if the layout
                        // lacks either view.
                        updateUI?.findViewById<TextView?>(R.id.tv_update_title)?.text = "版本更新啦"
                        updateUI?.findViewById<TextView?>(R.id.tv_version_name)?.text = "V2.0.0"
                    }
                })
                .update()
        }

        fun showDialog(mActivity: Activity, code: String, description: String, downloadUrl: String){
            MaterialDialog(mActivity).show {
                                // The version code is joined into the title, so code "15" shows as
                                // 版本更新(15).
                                title(R.string.updatetips, "版本更新("+code+")")
                        message(R.string.updatecontent, description)
                        positiveButton(R.string.updateapp) {
                            it.dismiss()

                            //更新后，清空用户信息
                            if (mActivity.packageManager.canRequestPackageInstalls()) {
                                UserInfo.getInstance().clear()
                                UserInfo.getInstance().firstopen = "no"
                                //清空所有缓存
                                CacheDiskStaticUtils.clear()
                            }
                            // ACTION_VIEW passes the URL to whatever app handles it, such as a
                            // browser, so the download happens outside this app.
                            val uri = Uri.parse(downloadUrl)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            mActivity.startActivity(intent)
                        }
                        // The negative button has an empty callback and does nothing beyond the
                        // dialog's own handling.
                        negativeButton(R.string.dialogfalse) { }
                        // Taps outside the dialog do not cancel it, so the user has to choose one
                        // of the two buttons.
                        cancelOnTouchOutside(false)
            }
        }

        fun showInputDialog(mActivity: Activity, content: String, mkdz: String, label: String){
            MaterialDialog(mActivity).show {
                                title(text = "搜索关键词")
                        message(text = content)
                        positiveButton(text="确定"){
                            // The target page comes from mkdz through the "url" extra, while label
                            // is stored separately in UserInfo.mkmz right after the activity is
                            // started.
                            val i = Intent(mActivity, MainWebActivity::class.java)
                            i.putExtra("url", mkdz)
                            mActivity.startActivity(i)
                            UserInfo.getInstance().mkmz = label;
                        }
                        negativeButton(text = "取消")
            }
        }
    }
}
