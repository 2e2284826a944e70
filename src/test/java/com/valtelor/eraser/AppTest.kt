/*
 * Robolectric tests that drive the screens through their visible controls. They find views by
 * walking the decor view tree, click by text, read started intents from the application shadow and
 * answer result requests by hand. Most cases write 80 by 40 PNGs beside source.png and check
 * pixels of the files the app writes. started() consumes intents, so the order of its calls
 * matters.
 */
package com.valtelor.eraser

import android.app.Activity
import android.content.*
import android.graphics.*
import android.net.Uri
import android.os.*
import android.provider.MediaStore
import android.renderscript.RenderScript
import android.support.v4.content.FileProvider
import android.support.v7.widget.Toolbar
import android.view.*
import android.widget.*
import com.google.android.gms.ads.AdView
import com.valtelor.eraser.activities.*
import com.valtelor.eraser.fragments.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val source = File(App.sourceImagePath)
    private val blue = picture("blue") { Color.BLUE }

    /**
     * FileProvider keeps resolved roots in a static cache. Clearing it before each test stops a
     * root resolved for an earlier test's directories from being reused.
     */
    @Before
    fun forgetFileProviderRoots() =
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    private inline fun <reified T : Activity> open(intent: Intent = Intent()) =
            Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun View.all(): List<View> =
            listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else listOf()

    private inline fun <reified T> Activity.find() = window.decorView.all().filterIsInstance<T>()

    private fun Activity.click(text: String) = find<TextView>().first { it.text == text }.performClick()

    /**
     * Returns and removes the next recorded start, or null once none is left.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    private fun assertOpened(name: String) = assertEquals(name, started().component!!.className.substringAfterLast("."))

    /**
     * Clicks the button, takes the intent it started and feeds it back as an OK result. picked
     * defaults to the blue file's URI, and null mimics a camera that returns no data.
     */
    private fun Activity.pick(button: String, picked: Intent? = Intent().setData(Uri.fromFile(blue))): Intent {
        click(button)
        return started().also { shadowOf(this).receiveResult(it, Activity.RESULT_OK, picked) }
    }

    private fun picture(name: String, color: (Int) -> Int) = File(source.parent, name).apply {
        // color receives the column index, because the 80-wide array is filled row by row. For
        // example, Color.rgb(it, 0, 0) gives column 10 a red of 10.
        val colors = IntArray(80 * 40) { color(it % 80) }
        outputStream().use { Bitmap.createBitmap(colors, 80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun raterShown(activity: Activity = open<CollageActivity>()): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.find<TextView>().any { it.text == "Rate" && it.isShown }
    }

    @Test
    fun startShowsPageTitles() {
        assertTrue(open<StartActivity>().find<TextView>().map { it.text }.containsAll(listOf("Camera", "Gallery")))
    }

    @Test
    fun cameraWritesTheSourceImage() {
        val request = open<StartActivity>().pick("Take a photo", null)
        assertEquals("content://${App.FILE_PROVIDER}/files/source.png",
                request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString())
        assertOpened("CropActivity")
    }

    @Test
    fun galleryCopiesThePick() {
        open<StartActivity>().pick("Choose a picture")
        assertArrayEquals(blue.readBytes(), source.readBytes())
        assertOpened("CropActivity")
    }

    @Test
    fun cropCutsTheDraggedPart() {
        picture("source.png") { Color.rgb(it, 0, 0) }
        val activity = open<CropActivity>()
        val view = activity.find<CropView>().single()
        // Maps bitmap points (60,30) and (10,10) into view coordinates. After crop's inverse
        // mapping, the cut is 50 by 20 and starts at column 10, whose red is 10.
        val drag = floatArrayOf(60f, 30f, 10f, 10f).also { view.imageMatrix.mapPoints(it) }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag[0], drag[1], 0))
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drag[2], drag[3], 0))
        activity.click("Crop")
        val cut = BitmapFactory.decodeFile(source.path)
        assertEquals(listOf(50, 20, Color.rgb(10, 0, 0)), listOf(cut.width, cut.height, cut.getPixel(0, 0)))
        assertOpened("CollageActivity")
    }

    @Test
    fun cropTakesASharedPicture() {
        val send = Intent(Intent.ACTION_SEND).apply { clipData = ClipData.newRawUri("", Uri.fromFile(blue)) }
        open<CropActivity>(send).click("Crop")
        assertEquals(80, BitmapFactory.decodeFile(source.path).width)
        assertOpened("CollageActivity")
        // An empty clip leaves no image, so Crop writes nothing and starts nothing.
        send.clipData = ClipData(ClipDescription("", arrayOf()), arrayListOf())
        val empty = open<CropActivity>(send)
        empty.click("Crop")
        assertNull(empty.find<CropView>().single().drawable)
        assertNull(started())
    }

    @Test
    fun collageFlipsSavesAndShares() {
        // The left half is opaque red and the right half transparent. After the flip, the red sits
        // right of center, and the blue backdrop imported by pick shows through on the left.
        picture("source.png") { if (it < 40) Color.RED else Color.TRANSPARENT }
        val activity = open<CollageActivity>()
        activity.pick("Import")
        val menu = activity.find<Toolbar>().single().menu
        for (item in listOf(R.id.action_flip, R.id.action_save, R.id.action_share)) menu.performIdentifierAction(item, 0)
        val shared = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val collage = BitmapFactory.decodeStream(app.contentResolver.openInputStream(shared))
        val (x, y) = collage.width / 2 to collage.height / 2
        assertEquals(listOf(Color.BLUE, Color.RED), listOf(collage.getPixel(x - 5, y), collage.getPixel(x + 5, y)))
    }

    @Test
    fun stripClearsAndPicks() {
        val activity = open<CollageActivity>()
        val backdrop = activity.find<ImageView>().single { it.scaleType == ImageView.ScaleType.CENTER_CROP }
        activity.pick("Import")
        activity.click("None")
        assertNull(backdrop.drawable)
        activity.find<ImageView>().single { it.hasOnClickListeners() }.performClick()
        assertNotNull(backdrop.drawable)
    }

    @Test
    fun raterShowsUntilRated() {
        app.prefs.edit().putInt("points", 5).commit()
        // Five stored points are not enough for the rater on this first open. The later opens in
        // the loop expect it to be shown.
        assertFalse(raterShown())
        for (answer in listOf("Later", "Rate")) {
            val activity = open<CollageActivity>()
            assertTrue(raterShown(activity))
            activity.click(answer)
            // Each answer must hide the rater at once and keep it hidden on two further opens.
            assertFalse(raterShown(activity) || raterShown() || raterShown())
        }
        assertEquals("market://details?id=com.valtelor.eraser", started().dataString)
    }

    @Test
    fun backShowsInterstitialOnce() {
        val first = open<CollageActivity>().apply { onBackPressed() }
        // Both back presses finish the activity. The first stores a show time, and the second,
        // within three minutes, leaves it unchanged.
        val shownAt = app.prefs.getLong("lastTimeInter", 0)
        val second = open<CollageActivity>().apply { onBackPressed() }
        assertTrue(first.isFinishing && second.isFinishing && shownAt > 0 && shownAt == app.prefs.getLong("lastTimeInter", 0))
    }

    @Test
    fun bannersSitUnderTheContent() {
        for (activity in listOf(open<CollageActivity>(), open<CropActivity>())) {
            val ad = activity.find<AdView>().single()
            // The banner's bottom must meet its parent's bottom, and some view must be laid out
            // above it by id.
            assertEquals((ad.parent as View).height, ad.bottom)
            assertTrue(activity.find<View>().any { (it.layoutParams as? RelativeLayout.LayoutParams)?.rules?.get(RelativeLayout.ABOVE) == ad.id })
        }
    }

    @Test
    fun blurPicksItsResult() {
        val source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val dest = Bitmap.createBitmap(source)
        // blur is expected to return source for radius 0, dest when its size matches, and source
        // when dest has another size. toAllocation is expected to recycle its input.
        assertSame(source, source.blur(0f, app))
        assertSame(dest, source.blur(5f, app, dest))
        assertSame(source, source.blur(5f, app, Bitmap.createScaledBitmap(source, 2, 2, false)))
        source.toAllocation(RenderScript.create(app))
        assertTrue(source.isRecycled)
    }
}
