// Stand-in for Google Mobile Ads: no network; ads load at once and close as soon as shown.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String) = this
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null

    fun loadAd(request: AdRequest) {}
    fun resume() {}
    fun pause() {}
    fun destroy() {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false

    fun loadAd(request: AdRequest) { isLoaded = true }

    fun show() = adListener?.onAdClosed()
}
