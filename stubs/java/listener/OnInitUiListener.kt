// Stand-in for the UpdateAppUtils library (not served by any registry): only the members this app calls.
package listener

import android.view.View
import model.UiConfig
import model.UpdateConfig

/** Called once the update dialog's view is built, so the app can fill in its own texts. */
interface OnInitUiListener {
    fun onInitUpdateUi(updateUI: View?, updateConfig: UpdateConfig, uiConfig: UiConfig)
}
