// Stand-in for Anko's listener (see Anko.kt): no coroutine.
package org.jetbrains.anko.appcompat.v7.coroutines

import android.support.v7.widget.Toolbar
import android.view.MenuItem

fun Toolbar.onMenuItemClick(handler: (MenuItem?) -> Unit) = setOnMenuItemClickListener { handler(it); true }
