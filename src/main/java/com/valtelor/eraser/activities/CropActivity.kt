/*
 * Hosts the crop screen: it sets the Anko layout, gives the crop fragment a callback that picks
 * its image, and passes resume, pause and destroy on to the banner ad when one exists.
 */
package com.valtelor.eraser.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.valtelor.eraser.App
import org.jetbrains.anko.setContentView

class CropActivity : AppCompatActivity() {
    private val ui = CropActivityUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)

        // ACTION_SEND uses the first clip item's URI, and an empty clip list sets no image; any
        // other action builds a file URI from App.sourceImagePath.
        ui.cropFragment.setProcessIncomingIntent {
            if (intent.action == Intent.ACTION_SEND) {
                if (intent.clipData.itemCount > 0) {
                    ui.cropFragment.setImage(intent.clipData.getItemAt(0).uri)
                }
            } else {
                ui.cropFragment.setImage(Uri.parse("file://${App.sourceImagePath}"))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ui.adView?.resume()
    }

    override fun onPause() {
        ui.adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        ui.adView?.destroy()
        super.onDestroy()
    }
}
