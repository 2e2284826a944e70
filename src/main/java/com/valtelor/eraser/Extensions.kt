/*
 * Helpers shared by the screens: default shared preferences, a recycle that skips already recycled
 * bitmaps, one-call fragment commits, and ad placement. adViewRelative pins a banner to a
 * RelativeLayout's bottom under a generated id. aboveAd names that id in an ABOVE rule, or falls
 * back to the bottom when there is no banner.
 */
package com.valtelor.eraser

import android.content.Context
import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.support.v4.app.*
import android.widget.RelativeLayout
import com.google.android.gms.ads.*
import com.valtelor.eraser.layouts.genId
import org.jetbrains.anko.*

private const val INTER_INTERVAL = 3 * 60 * 1000L
private const val LAST_TIME_INTER = "lastTimeInter"

val Context.prefs get() = PreferenceManager.getDefaultSharedPreferences(this)

fun Bitmap.safeRecycle() { if (!isRecycled) recycle() }

fun FragmentActivity.showFragment(fragment: Fragment) = supportFragmentManager.beginTransaction().show(fragment).commit()

fun FragmentActivity.hideFragment(fragment: Fragment) = supportFragmentManager.beginTransaction().hide(fragment).commit()

fun FragmentActivity.replaceFragment(fragment: Fragment, frameId: Int) =
        supportFragmentManager.beginTransaction().replace(frameId, fragment).commit()

/**
 * Reads the stamp written by setLastTimeInter. A missing key reads as 0, so the first check
 * passes. A stamp 120000 ms old gives false against the 180000 ms interval.
 */
fun Context.canShowInter() = System.currentTimeMillis() - prefs.getLong(LAST_TIME_INTER, 0) >= INTER_INTERVAL

fun Context.setLastTimeInter() = prefs.edit().putLong(LAST_TIME_INTER, System.currentTimeMillis()).apply()

fun RelativeLayout.adViewRelative(unitId: String) = genId(AdView(context)).also {
    it.adUnitId = unitId
    addView(it, RelativeLayout.LayoutParams(matchParent, wrapContent).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) })
    it.loadAd(AdRequest.Builder().build())
}

fun RelativeLayout.LayoutParams.aboveAd(adView: AdView?) =
        if (adView == null) addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) else above(adView.id)
