/*
 * Lays out the crop screen as a RelativeLayout with a bottom banner and, above it, a full-size
 * frame hosting a new CropFragment; createView stores both in lateinit fields.
 */
package com.valtelor.eraser.activities

import com.google.android.gms.ads.AdView
import com.valtelor.eraser.*
import com.valtelor.eraser.fragments.CropFragment
import com.valtelor.eraser.layouts.setupFragment
import org.jetbrains.anko.*

class CropActivityUI : AnkoComponent<Any> {
    lateinit var cropFragment: CropFragment
    lateinit var adView: AdView

    override fun createView(ui: AnkoContext<Any>) = ui.relativeLayout {
        adView = adViewRelative(resources.getString(R.string.banner_ad_unit_id_crop))
        frameLayout {
            cropFragment = setupFragment(CropFragment())
        }.lparams(matchParent, matchParent) {
            aboveAd(adView)
        }
    }
}
