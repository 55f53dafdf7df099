/*
 * Keeps one shared ObjectBox BoxStore for the process: initObjectBox builds it once from the
 * application context, and getBoxStore returns null until that call has run.
 */
package unnamed

import android.content.Context
import android.util.Log

import db.MyObjectBox

import io.objectbox.BoxStore

object ObjectBoxManager {
    private var boxStore: BoxStore? = null

    fun initObjectBox(context: Context) {
        Log.d("ObjectBoxCheck","Start Initting")
        // Later calls keep the existing store instead of building a second one.
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(context.applicationContext).build()
        }
        Log.d("ObjectBoxCheck","end Initting")
    }

    fun getBoxStore(): BoxStore? {
        return boxStore
    }
}
