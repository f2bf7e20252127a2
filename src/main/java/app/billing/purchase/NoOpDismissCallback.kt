/*
 * Dismiss listener that ignores its dialog and does nothing on close.
 */
package app.billing.purchase

import com.afollestad.materialdialogs.MaterialDialog

internal val NoOpDismissCallback: (MaterialDialog) -> Unit = {
}
