/*
 * Sets the shared sourceImagePath to source.png in the app's external files directory at startup,
 * before any activity reads it.
 */
package com.valtelor.eraser

import android.app.Application
import java.io.File

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        sourceImagePath = File(getExternalFilesDir(null), "source.png").path
    }

    companion object {
        const val FILE_PROVIDER = "com.valtelor.eraser.fileprovider"
        lateinit var sourceImagePath: String
    }
}
