/*
 * Screens that pass one image along through the file at App.sourceImagePath. CameraFragment and
 * GalleryFragment fill that file and open CropActivity. CropFragment cuts the rectangle dragged on
 * a CropView out of its image, overwrites the file and opens CollageActivity. CollageFragment lays
 * that file over a replaceable backdrop and renders both to a new PNG. The remaining fragments
 * report button clicks through callbacks a host sets.
 */
package com.valtelor.eraser.fragments

import android.app.Activity
import android.content.*
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.*
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.view.*
import android.widget.*
import com.valtelor.eraser.*
import com.valtelor.eraser.activities.*
import org.jetbrains.anko.*
import java.io.File

class CameraFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = UI {
        button("Take a photo") {
            setOnClickListener {
                // The FileProvider URI lets the camera app write into source.png. The file must
                // lie under a root the provider declares, or getUriForFile throws.
                val uri = FileProvider.getUriForFile(context, App.FILE_PROVIDER, File(App.sourceImagePath))
                this@CameraFragment.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), 0)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked and data is ignored, since on success the camera has
        // already written the file.
        if (resultCode == Activity.RESULT_OK) startActivity(Intent(context, CropActivity::class.java))
    }
}

class GalleryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = UI {
        button("Choose a picture") {
            setOnClickListener {
                this@GalleryFragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            // Copies the whole picked stream into source.png. If the resolver yields no stream,
            // the old file stays, yet CropActivity still opens.
            context!!.contentResolver.openInputStream(uri)?.use { File(App.sourceImagePath).writeBytes(it.readBytes()) }
            startActivity(Intent(context, CropActivity::class.java))
        }
    }
}

class CropFragment : Fragment() {
    /**
     * A no-op until a host sets a callback. onViewCreated runs it, so the callback can call
     * setImage once cropView exists.
     */
    private var processIncomingIntent = {}
    private lateinit var cropView: CropView

    fun setProcessIncomingIntent(callback: () -> Unit) { processIncomingIntent = callback }

    fun setImage(uri: Uri) {
        // A missing stream or undecodable data passes null, which clears the view.
        cropView.setImageBitmap(context!!.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = UI {
        linearLayout {
            orientation = LinearLayout.VERTICAL
            cropView = CropView(ctx)
            addView(cropView, LinearLayout.LayoutParams(matchParent, 0, 1f))
            button("Crop") { setOnClickListener { crop() } }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = processIncomingIntent()

    private fun crop() {
        val bitmap = (cropView.drawable as? BitmapDrawable)?.bitmap ?: return
        // The drag can run up or left, so sorting puts left and top first before mapping.
        val rect = RectF(cropView.rect).apply { sort() }
        // The inverted image matrix turns view coordinates into bitmap pixels. A drag between
        // bitmap points (60,30) and (10,10) becomes RectF(10,10,60,30).
        Matrix().apply { cropView.imageMatrix.invert(this) }.mapRect(rect)
        val bounds = Rect(0, 0, bitmap.width, bitmap.height)
        val cut = Rect().apply { rect.round(this) }
        // A tap, no touch at all, or a selection wholly outside the image falls back to the whole
        // bitmap. A partial overlap is clipped in place by intersect.
        if (cut.isEmpty || !cut.intersect(bounds)) cut.set(bounds)
        File(App.sourceImagePath).outputStream().use {
            Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height()).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        startActivity(Intent(context, CollageActivity::class.java))
    }
}

/**
 * Keeps the selection in view coordinates. ACTION_DOWN sets both corners to the touch, and each
 * later event moves only the right and bottom corner, so the rect may be unsorted.
 */
class CropView(context: Context) : ImageView(context) {
    val rect = RectF()
    private val paint = Paint().apply { style = Paint.Style.STROKE }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) rect.set(event.x, event.y, event.x, event.y)
        else rect.set(rect.left, rect.top, event.x, event.y)
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(rect, paint)
    }
}

class CollageFragment : Fragment() {
    private lateinit var backdrop: ImageView
    private lateinit var picture: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = UI {
        frameLayout {
            backdrop = imageView { scaleType = ImageView.ScaleType.CENTER_CROP }
            picture = imageView { setImageBitmap(BitmapFactory.decodeFile(App.sourceImagePath)) }
        }
    }

    fun flip() { picture.scaleX = -picture.scaleX }

    fun setBackground(uri: Uri) = backdrop.setImageURI(uri)

    fun clearBackground() = backdrop.setImageDrawable(null)

    /**
     * Renders the whole fragment view, backdrop included, into a bitmap of its size. The view must
     * already be laid out, since createBitmap rejects a zero width or height.
     */
    fun save(): File {
        val collage = view!!
        val bitmap = Bitmap.createBitmap(collage.width, collage.height, Bitmap.Config.ARGB_8888)
        collage.draw(Canvas(bitmap))
        val file = File(context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "collage${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
        return file
    }

    fun share() {
        // Each share calls save, so it also writes a new timestamped file and shows the Saved
        // toast. The read grant lets the chosen app open the content URI.
        val uri = FileProvider.getUriForFile(context!!, App.FILE_PROVIDER, save())
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "Share"))
    }
}

/**
 * A horizontal strip with None and Import buttons first, followed by thumbnails. Each click goes
 * to a callback that does nothing until the host sets it.
 */
class BackgroundGalleryFragment : Fragment() {
    private var onClear: () -> Unit = {}
    private var onImport: () -> Unit = {}
    private var onItemClick: (Uri) -> Unit = {}
    private lateinit var pictures: LinearLayout

    fun setOnBackgroundClear(callback: () -> Unit) { onClear = callback }

    fun setOnBackgroundImport(callback: () -> Unit) { onImport = callback }

    fun setOnBackgroundItemClick(callback: (Uri) -> Unit) { onItemClick = callback }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = UI {
        pictures = linearLayout {
            button("None") { setOnClickListener { onClear() } }
            button("Import") { setOnClickListener { onImport() } }
        }
    }

    fun addPicture(uri: Uri) {
        // Each call appends a 96 dp thumbnail, with no check for a URI already shown. Clicking the
        // thumbnail passes its URI back.
        pictures.imageView {
            layoutParams = LinearLayout.LayoutParams(dip(96), matchParent)
            setImageURI(uri)
            setOnClickListener { onItemClick(uri) }
        }
    }
}

private const val POINTS = "points"
private const val POINTS_TO_SHOW = 3
private const val SHARE_FLAG = "shareFlag"
private const val RATED = "rated"

/**
 * Asks to be shown only once at least three points are stored, the share flag is set and RATED is
 * unset. Later resets the count to 0, and Rate sets RATED for good.
 */
class AppRaterFragment : Fragment() {
    private var onMakeVisible: (Boolean) -> Unit = {}

    fun setOnMakeVisible(callback: (Boolean) -> Unit) { onMakeVisible = callback }

    fun addPoint(context: Context) {
        val prefs = context.prefs
        val points = prefs.getInt(POINTS, 0) + 1
        prefs.edit().putInt(POINTS, points).apply()
        // Example: a stored 2 becomes 3 and is saved. With SHARE_FLAG set and RATED unset,
        // onMakeVisible(true) fires.
        if (points >= POINTS_TO_SHOW && prefs.getBoolean(SHARE_FLAG, false) && !prefs.getBoolean(RATED, false)) onMakeVisible(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = UI {
        linearLayout {
            setBackgroundColor(Color.WHITE)
            textView("Like the app? Rate it.")
            button("Rate") {
                setOnClickListener {
                    context.prefs.edit().putBoolean(RATED, true).apply()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
                    onMakeVisible(false)
                }
            }
            button("Later") {
                setOnClickListener {
                    context.prefs.edit().putInt(POINTS, 0).apply()
                    onMakeVisible(false)
                }
            }
        }
    }

    companion object {
        fun setShareFlag(context: Context) = context.prefs.edit().putBoolean(SHARE_FLAG, true).apply()
    }
}
