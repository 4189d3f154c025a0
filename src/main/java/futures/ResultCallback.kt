/*
 * Receives either a result through onSuccess or a failure through onError.
 */
package futures

interface ResultCallback {
    fun onSuccess(o: Any?)
    fun onError(th: Throwable)
}
