/*
 * Gives views generated ids and lets a view group host a fragment, taking its id as the container.
 */
package com.valtelor.eraser.layouts

import android.support.v4.app.*
import android.view.*
import com.valtelor.eraser.replaceFragment

fun <T : View> genId(view: T) = view.apply { id = View.generateViewId() }

fun <T : Fragment> ViewGroup.setupFragment(fragment: T, frameId: Int = View.generateViewId()): T {
    id = frameId
    // Its context must be a FragmentActivity, or the cast throws ClassCastException.
    return fragment.also { (context as FragmentActivity).replaceFragment(it, frameId) }
}
