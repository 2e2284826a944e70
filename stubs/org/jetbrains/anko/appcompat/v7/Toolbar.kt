// Stand-in for Anko's appcompat-v7 DSL (see Anko.kt).
package org.jetbrains.anko.appcompat.v7

import android.support.v7.widget.Toolbar
import android.view.ViewManager
import org.jetbrains.anko.ankoView

fun ViewManager.toolbar(theme: Int, init: Toolbar.() -> Unit) = ankoView(::Toolbar, theme, init)
