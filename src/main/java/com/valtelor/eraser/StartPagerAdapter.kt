/*
 * Supplies the two start-screen pages, a new CameraFragment at position 0 and a new
 * GalleryFragment at position 1, with their tab titles taken from the same index.
 */
package com.valtelor.eraser

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.valtelor.eraser.fragments.CameraFragment
import com.valtelor.eraser.fragments.GalleryFragment

class StartPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val tabTitles = arrayOf("Camera", "Gallery")

    /**
     * Must match the size of tabTitles, since getPageTitle indexes it directly.
     */
    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment? =
            when (position) {
                0 -> CameraFragment()
                1 -> GalleryFragment()
                else -> null
            }

    override fun getPageTitle(position: Int) = tabTitles[position]

}
