// Stand-in for the device's media store (authority "media") on the Robolectric host, registered over
// Robolectric's FakeMediaProvider, which leaves DATE_MODIFIED unset: the rows the app inserts
// (MediaStore.Images.Media.EXTERNAL_CONTENT_URI) with their modified date, each with its file in the app's
// cache dir; query, openFile and delete by row uri. Registered by AppStart and the detail tests.
package cmoney.com.boringchan.start

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

class StandInMediaStore : ContentProvider() {
    private val rows = HashMap<Long, ContentValues>()
    private var lastId = 0L

    override fun onCreate() = true

    /** A new row of [values] with its id and modified date (seconds, now): its uri is [uri]/id. */
    override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(rows) {
        val id = ++lastId
        rows[id] = ContentValues(values ?: ContentValues()).apply {
            put(MediaStore.MediaColumns._ID, id)
            put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        }
        ContentUris.withAppendedId(uri, id)
    }

    /** The row's columns of [projection]; no row when it is gone. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val row = synchronized(rows) { rows[ContentUris.parseId(uri)] }
        val columns = projection ?: row?.keySet()?.toTypedArray() ?: emptyArray()
        return MatrixCursor(columns).apply { row?.let { r -> addRow(columns.map { r.get(it) }) } }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = ContentUris.parseId(uri)
        if (synchronized(rows) { id !in rows }) throw FileNotFoundException("no row $uri")
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val id = ContentUris.parseId(uri)
        synchronized(rows) { rows.remove(id) } ?: return 0
        file(id).delete()
        return 1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        synchronized(rows) { rows[ContentUris.parseId(uri)]?.let { it.putAll(values ?: ContentValues()); 1 } ?: 0 }

    override fun getType(uri: Uri): String? =
        synchronized(rows) { rows[ContentUris.parseId(uri)]?.getAsString(MediaStore.MediaColumns.MIME_TYPE) }

    private fun file(id: Long) = File(context!!.cacheDir, "media").apply { mkdirs() }.resolve("$id")
}
