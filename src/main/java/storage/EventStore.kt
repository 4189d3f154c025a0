/*
 * Opens the writable database through SchemaHelper; withCursor runs a reader and then closes the
 * cursor, even when the reader throws.
 */
package storage

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class EventStore(private val helper: SchemaHelper) {
    fun database(): SQLiteDatabase = helper.writableDatabase

    companion object {
        fun <T> withCursor(cursor: Cursor, reader: (Cursor) -> T): T = cursor.use(reader)
    }
}
