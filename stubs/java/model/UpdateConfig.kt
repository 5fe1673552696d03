// Stand-in for the UpdateAppUtils library (not served by any registry): only the members this app calls.
package model

/** Update behaviour options; showInstallLoading shows a "downloading" notice after the update tap. */
data class UpdateConfig(
    var showInstallLoading: Boolean = false
)
