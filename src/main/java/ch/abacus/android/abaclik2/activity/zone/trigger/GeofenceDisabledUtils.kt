/*
 * Shows an alert explaining that geofencing is disabled and remembers, in private shared
 * preferences, that the user acknowledged it. The same constant names both the preferences file
 * and the boolean key. showGeoFenceDisabledDialog does not consult the flag itself, so callers
 * that want to show it only once check geoFenceDisabledAlreadyDisplayed first.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import ch.abacus.android.abaclik2.R

object GeofenceDisabledUtils {
    const val GEOFENCE_DISABLED_SHOWED = "GEOFENCE_DISABLED_SHOWED"

    fun geoFenceDisabledAlreadyDisplayed(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(GEOFENCE_DISABLED_SHOWED, Context.MODE_PRIVATE)
        // Reads false when the flag was never written.
        return sharedPreferences?.getBoolean(GEOFENCE_DISABLED_SHOWED, false) ?: false
    }

    internal fun storeGeoFenceDisabledDialogShown(context: Context) {
        val e = context
            .getSharedPreferences(GEOFENCE_DISABLED_SHOWED, Context.MODE_PRIVATE)
            .edit()
        e.putBoolean(GEOFENCE_DISABLED_SHOWED, true)
        e.apply()
    }

    fun showGeoFenceDisabledDialog(context: Context) {

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.error_geofence_disabled_title))
        // Only the OK button records the flag. Closing the dialog any other way leaves it unset,
        // so a caller checking the flag would show the dialog again.
        builder.setPositiveButton(context.getString(android.R.string.ok)) { dialog: DialogInterface?, _: Int ->
            GeofenceDisabledUtils.storeGeoFenceDisabledDialogShown(context)
            dialog?.dismiss()
        }

        // The message and its link text are joined and parsed as HTML. API 24 and later use the
        // overload with flags; older versions have only the deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(
                Html.fromHtml(
                    (context.getString(R.string.error_geofence_disabled_message))
                            + (context.getString(R.string.error_geofence_disabled_message_link)),
                    Html.FROM_HTML_MODE_LEGACY
                )
            )
        } else {
            @Suppress("DEPRECATION")
            builder.setMessage(
                Html.fromHtml(
                    (context.getString(R.string.error_geofence_disabled_message))
                            + (context.getString(R.string.error_geofence_disabled_message_link))
                )
            )
        }
        val dialog = builder.show()
        // Link handling is attached after show() because the message view exists only once the
        // dialog is built. Without LinkMovementMethod the HTML link would not react to taps.
        val messageTextView = dialog.findViewById<View>(android.R.id.message) as TextView?
        messageTextView!!.movementMethod = LinkMovementMethod.getInstance()
    }
}
