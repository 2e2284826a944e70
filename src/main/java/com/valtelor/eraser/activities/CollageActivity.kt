/*
 * Hosts the collage screen and keeps the collage and background-gallery fragments as they attach,
 * wiring the gallery's callbacks so that clearing, choosing or importing a background changes the
 * collage. An interstitial ad is loaded in onCreate and shown on back press when allowed, and
 * closing it finishes the activity. The rater fragment is shown or hidden in the UI frame through
 * its visibility callback. The banner ad view follows the activity's resume, pause and destroy
 * calls.
 */
package com.valtelor.eraser.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import com.valtelor.eraser.R
import com.valtelor.eraser.canShowInter
import com.valtelor.eraser.fragments.AppRaterFragment
import com.valtelor.eraser.fragments.BackgroundGalleryFragment
import com.valtelor.eraser.fragments.CollageFragment
import com.valtelor.eraser.hideFragment
import com.valtelor.eraser.replaceFragment
import com.valtelor.eraser.setLastTimeInter
import com.valtelor.eraser.showFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import org.jetbrains.anko.setContentView

class CollageActivity : AppCompatActivity() {

    /**
     * Created on first use in initUI, so every later show or hide acts on that same instance.
     */
    private val appRaterFragment: AppRaterFragment by lazy { AppRaterFragment() }

    /**
     * Set from onAttachFragment and null until the matching fragment attaches, so every use goes
     * through a safe call.
     */
    private var backgroundGalleryFragment: BackgroundGalleryFragment? = null
    private var collageFragment: CollageFragment? = null
    private val ui = CollageActivityUI()



    override fun onResume() {
        super.onResume()
        ui.adView?.resume()
    }

    override fun onPause() {
        // Paused before super while resume runs after it, so the ad is only active while the
        // activity is.
        ui.adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        ui.adView?.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // An ad that has not loaded cannot be shown, and canShowInter limits how often one may be.
        // When one is shown, the back press is consumed and onAdClosed finishes the activity
        // instead of super.
        if (interstitialAdToEraser?.isLoaded == true && canShowInter()) {
            interstitialAdToEraser?.show()
            setLastTimeInter()
        } else {
            super.onBackPressed()
        }
    }

    private var interstitialAdToEraser: InterstitialAd? = null
    fun setupInterstitial() {
        interstitialAdToEraser = InterstitialAd(this).apply {
            adUnitId = resources.getString(R.string.ad_unit_id_collage_to_eraser)
            adListener = object : AdListener() {

                override fun onAdClosed() {
                    // Closing the ad completes the back navigation that showing it interrupted.
                    this@CollageActivity.finish()
                }
            }
        }
        requestNewInterstitial(interstitialAdToEraser)
    }

    private fun requestNewInterstitial(interstitialAd: InterstitialAd?) {
        val adRequest = AdRequest.Builder()
                .addTestDevice("9B58527EE4E22A61D9D7CA9A58FD89E8")
                .addTestDevice("A2070B695BCD9FEA2482FA57EDA1CE67")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build()
        interstitialAd?.loadAd(adRequest)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initUI, because the rater fragment is placed into
        // ui.fragmentFrameId.
        ui.setContentView(this)
        initUI()

        setupInterstitial()
        AppRaterFragment.setShareFlag(this)
    }

    private fun initUI() {
        appRaterFragment.setOnMakeVisible {
            if (it) {
                showFrameFragment(appRaterFragment, ui.fragmentFrameId)
            } else {
                hideFragment(appRaterFragment)
            }
        }
        appRaterFragment.addPoint(this)
    }

    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is CollageFragment -> initCollageFragment(fragment)
            is BackgroundGalleryFragment -> initBackgroundGalleryFragment(fragment)
        }
    }

    private fun initCollageFragment(collageFragment: CollageFragment) {
        this.collageFragment = collageFragment
    }

    private fun initBackgroundGalleryFragment(backgroundGalleryFragment: BackgroundGalleryFragment) {
        this.backgroundGalleryFragment = backgroundGalleryFragment

        // These lambdas read collageFragment when they run, so they still work if the collage
        // fragment attaches after the gallery.
        backgroundGalleryFragment.setOnBackgroundClear {
            collageFragment?.clearBackground()
        }

        backgroundGalleryFragment.setOnBackgroundImport {
            pickImage()
        }

        backgroundGalleryFragment.setOnBackgroundItemClick {
            collageFragment?.setBackground(it)
        }

    }

    companion object {
        /**
         * Request code matched again in onActivityResult to pick out the chooser's result.
         */
        const val SELECT_PICTURE = 0
    }

    fun pickImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE)
    }

    /**
     * Returns true when it showed or added the fragment and false when it was already added and
     * visible. For example, an added, hidden fragment is shown and true is returned.
     */
    private fun showFrameFragment(fragment: Fragment, frameId: Int?): Boolean {
        when {
            fragment.isAdded && fragment.isHidden -> { //if fragment is hidden, then show it
                showFragment(fragment)
            }
            !fragment.isAdded -> { //if fragment is not added, then add it
                frameId?.let { replaceFragment(fragment, it) }
            }
            else -> {
                return false
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or missing data leaves both fragments unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE && data != null) {
            val uri = data.data
            uri?.let {
                // The chosen image is added to the gallery list and also applied at once as the
                // collage background.
                backgroundGalleryFragment?.addPicture(uri)
                collageFragment?.setBackground(uri)
            }
        }
    }

}
