/*
 * Builds the collage screen as a relative layout with a toolbar on top, a 96dp gallery strip
 * placed by aboveAd relative to the banner ad, and two full-size frames stacked between the
 * toolbar and the gallery. The toolbar's flip, save and share menu items call the collage
 * fragment, and the views, fragments and ids created here are exposed through read-only properties
 * set during createView.
 */
package com.valtelor.eraser.activities

import android.support.v7.widget.Toolbar
import android.view.View
import com.valtelor.eraser.R
import com.valtelor.eraser.adViewRelative
import com.valtelor.eraser.aboveAd
import com.valtelor.eraser.fragments.BackgroundGalleryFragment
import com.valtelor.eraser.fragments.CollageFragment
import com.valtelor.eraser.layouts.genId
import com.valtelor.eraser.layouts.setupFragment
import com.google.android.gms.ads.AdView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.coroutines.onMenuItemClick
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.above
import org.jetbrains.anko.below

class CollageActivityUI : AnkoComponent<Any> {
    /**
     * Assigned only inside createView; reading it earlier throws, and the menu handler depends on
     * it being set before any click.
     */
    lateinit var collageFragment: CollageFragment
        private set
    lateinit var backgroundGalleryFragment: BackgroundGalleryFragment
        private set
    lateinit var toolbar: Toolbar
        private set
    var adView: AdView? = null
        private set
    /**
     * Null until createView runs, then the generated id of the last frame, which gets no fragment
     * here.
     */
    var fragmentFrameId: Int? = null
        private set

    override fun createView(ui: AnkoContext<Any>) = ui.relativeLayout {
        backgroundColorResource = R.color.colorDarkGray

        toolbar = genId(toolbar(R.style.AppTheme_AppBarOverlay) {
            backgroundColorResource = R.color.colorDarkGray
            setTitle(R.string.share_toolbar_title)
            inflateMenu(R.menu.menu_share)
            onMenuItemClick {
                // The safe call means a null item or an unmatched id falls through the when and
                // nothing happens.
                when (it?.itemId) {
                    R.id.action_flip -> collageFragment.flip()
                    R.id.action_save -> collageFragment.save()
                    R.id.action_share -> collageFragment.share()
                }
            }
        }.lparams(matchParent, wrapContent))

        val unitId = resources.getString(R.string.banner_ad_unit_id_collage)
        // Must be set before the gallery frame's lparams run, since aboveAd receives this view.
        adView = adViewRelative(unitId)

        // id of the gallery frame, the frames below the toolbar are placed above it
        val galleryFrameId = View.generateViewId()

        // gallery layout with fragment
        frameLayout {
            backgroundGalleryFragment = setupFragment(BackgroundGalleryFragment(), galleryFrameId)
        }.lparams(matchParent, dip(96)) {
            aboveAd(adView)
        }

        frameLayout {
            collageFragment = setupFragment(CollageFragment())
        }.lparams(matchParent, matchParent) {
            above(galleryFrameId)
            below(toolbar)
        }

        // Same bounds as the collage frame; added later, so it is drawn over it.
        frameLayout {
            id = View.generateViewId()
            fragmentFrameId = id
        }.lparams(matchParent, matchParent) {
            above(galleryFrameId)
            below(toolbar)
        }
    }
}
