/*
 * Shows a ViewPager with a generated id whose pages come from StartPagerAdapter, and adds a
 * PagerTabStrip as a child so the page titles are displayed.
 */
package com.valtelor.eraser.activities

import android.os.Bundle
import android.support.v4.view.PagerTabStrip
import android.support.v7.app.AppCompatActivity
import com.valtelor.eraser.StartPagerAdapter
import com.valtelor.eraser.layouts.genId
import org.jetbrains.anko.viewPager

class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewPager {
            genId(this)
            adapter = StartPagerAdapter(supportFragmentManager)
            addView(PagerTabStrip(context))
        }
    }
}
