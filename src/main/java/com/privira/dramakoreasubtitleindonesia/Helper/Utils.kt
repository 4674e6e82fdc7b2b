package com.privira.dramakoreasubtitleindonesia.Helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.privira.dramakoreasubtitleindonesia.R

/**
 * Short form of a count: 999 -> "999", 1500 -> "1.5K", 2000000 -> "2M". The decimal is cut, not
 * rounded, so 1999 reads "1.9K".
 */
fun formatNumber(number: Int): String {
    if (number < 1000) return number.toString()
    if (number < 1000000) return tenthsToString(number / 100) + "K"
    return tenthsToString(number / 100000) + "M"
}

// 15 -> "1.5", 20 -> "2"
private fun tenthsToString(tenths: Int): String {
    return if (tenths % 10 == 0) (tenths / 10).toString() else "${tenths / 10}.${tenths % 10}"
}

fun goShareApp(activity: Activity) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
    intent.putExtra(
        Intent.EXTRA_TEXT,
        activity.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + activity.packageName
    )
    activity.startActivity(Intent.createChooser(intent, "Share via"))
}

/**
 * Opens the app's page in the store app, or the store's web page when no app handles market:.
 */
fun goRateApp(activity: Activity) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
        )
    }
}

fun goNextApp(activity: Activity) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.next_app_url))))
}
