// Stand-in for Anko (no registry serves it): the members called here.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.*
import android.widget.*

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

class AnkoContext<out T>(val ctx: Context, val owner: T) : ViewManager {
    lateinit var view: View

    /**
     * A second view replaces the first here, while Anko's AnkoContext throws when a view is
     * already set.
     */
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        this.view = view
        (owner as? Activity)?.setContentView(view)
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {}
    override fun removeView(view: View) {}
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T) = createView(AnkoContext(activity, activity))

fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit) = AnkoContext(context!!, this).apply(init).view

fun Activity.viewPager(init: ViewPager.() -> Unit) = AnkoContext(this, this).ankoView(::ViewPager, 0, init)

fun <T : View> ViewManager.ankoView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val ctx = if (this is AnkoContext<*>) ctx else (this as ViewGroup).context
    val view = factory(if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)).apply(init)
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int, height: Int, init: LayoutParams.() -> Unit = {}) =
            apply { layoutParams = LayoutParams(width, height).apply(init) }
}

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit) = ankoView(::_RelativeLayout, 0, init)
fun ViewManager.frameLayout(init: FrameLayout.() -> Unit) = ankoView(::FrameLayout, 0, init)
fun ViewManager.linearLayout(init: LinearLayout.() -> Unit) = ankoView(::LinearLayout, 0, init)
fun ViewManager.imageView(init: ImageView.() -> Unit) = ankoView(::ImageView, 0, init)
fun ViewManager.textView(text: CharSequence) = ankoView(::TextView, 0) { setText(text) }
fun ViewManager.button(text: CharSequence, init: Button.() -> Unit) = ankoView(::Button, 0) { setText(text); init() }

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

fun View.dip(value: Int) = (value * resources.displayMetrics.density).toInt()

/**
 * The getter gives 0 in this stub, unlike Anko, which throws because the property has no getter.
 */
var View.backgroundColorResource: Int
    get() = 0
    set(colorId) = setBackgroundColor(resources.getColor(colorId))

fun RelativeLayout.LayoutParams.above(id: Int) = addRule(RelativeLayout.ABOVE, id)
fun RelativeLayout.LayoutParams.below(view: View) = addRule(RelativeLayout.BELOW, view.id)
