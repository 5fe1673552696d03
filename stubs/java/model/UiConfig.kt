// Stand-in for the UpdateAppUtils library (not served by any registry): only the members this app calls.
package model

/** Dialog look: uiType "CUSTOM" with customLayoutId inflates that layout; anything else uses a plain built-in view. */
data class UiConfig(
    var uiType: String,
    var customLayoutId: Int?
)
