package com.privira.dramakoreasubtitleindonesia.Helper

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import com.privira.dramakoreasubtitleindonesia.R

/**
 * The one interstitial of the app, made by initAdmobAds. It stays null until then, and
 * showInterstitial does nothing while it is null or not loaded.
 */
var interstitialAd: InterstitialAd? = null

/**
 * The request every ad of the app is loaded with. While the consent dialog is not accepted
 * (declined, or never answered) it asks for non-personalised ads.
 */
fun adRequest(context: Context): AdRequest {
    val builder = AdRequest.Builder()
    if (!Prefs(context).gdpr) {
        val extras = Bundle()
        extras.putString("npa", "1")
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }
    return builder.build()
}

/**
 * Starts the ads SDK and loads the interstitial. Each time the interstitial is closed the next
 * one is loaded.
 */
fun initAdmobAds(context: Context) {
    MobileAds.initialize(context)
    val ad = InterstitialAd(context)
    ad.adUnitId = context.getString(R.string.interstitial_ad_unit_id)
    ad.adListener = object : AdListener() {
        override fun onAdClosed() {
            ad.loadAd(adRequest(context))
        }
    }
    ad.loadAd(adRequest(context))
    interstitialAd = ad
}

/**
 * Loads a banner into an AdView whose size and unit id come from its layout.
 */
fun initAdmobBanner(adView: AdView) {
    adView.loadAd(adRequest(adView.context))
}

/**
 * Loads a native ad of the given unit and, once it arrives, shows it in frame in place of
 * whatever frame held. frame stays as it is when no ad is filled.
 */
fun Activity.initAdmobNative(frame: FrameLayout, adUnitIdRes: Int) {
    AdLoader.Builder(this, getString(adUnitIdRes))
        .forUnifiedNativeAd { nativeAd ->
            val adView = layoutInflater.inflate(R.layout.ad_unified, frame, false) as UnifiedNativeAdView
            val headline = adView.findViewById<View>(R.id.ad_headline) as TextView
            val body = adView.findViewById<View>(R.id.ad_body) as TextView
            val callToAction = adView.findViewById<View>(R.id.ad_call_to_action) as Button
            headline.text = nativeAd.headline
            body.text = nativeAd.body
            callToAction.text = nativeAd.callToAction
            adView.headlineView = headline
            adView.bodyView = body
            adView.callToActionView = callToAction
            adView.setNativeAd(nativeAd)
            frame.removeAllViews()
            frame.addView(adView)
        }
        .build()
        .loadAd(adRequest(this))
}

fun showInterstitial() {
    val ad = interstitialAd ?: return
    if (ad.isLoaded) {
        ad.show()
    }
}
