/*
 * Reads every remaining row of a cursor by column position, so the query must select the columns
 * in exactly that order; an empty cursor gives an empty list.
 */
package storage

import android.database.Cursor
import transport.EventContext

/** Reads rows of (_id, backend_name, priority, extras) into transport contexts. */
enum class ContextReader : (Cursor) -> List<EventContext> {
    INSTANCE;

    override fun invoke(cursor: Cursor): List<EventContext> {
        val contexts = ArrayList<EventContext>()
        while (cursor.moveToNext()) {
            contexts.add(EventContext(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getBlob(3)))
        }
        return contexts
    }
}
