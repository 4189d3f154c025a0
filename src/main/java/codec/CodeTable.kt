/*
 * Maps a DTMF key code to its pair of row and column tones in Hz; a code that is not a key gives
 * null.
 */
package codec

import app.core.Dispatcher

/** DTMF: each key is the sum of its row's low tone and its column's high tone, in Hz. */
object CodeTable {
    private const val KEYPAD = "123456789*0#"
    private val ROWS = intArrayOf(697, 770, 852, 941)
    private val COLUMNS = intArrayOf(1209, 1336, 1477)

    fun lookup(code: Int): Pair<Int, Int>? {
        if (!Dispatcher.isDtmfKey(code)) return null
        val index = KEYPAD.indexOf(code.toChar())
        // The keypad index divided by three picks the row and the remainder picks the column: '#'
        // is index 11, so 11/3=3 gives 941 and 11%3=2 gives 1477.
        return Pair(ROWS[index / 3], COLUMNS[index % 3])
    }
}
