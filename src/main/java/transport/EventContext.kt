/*
 * One transport context row: id, backend name, priority and optional extras bytes.
 */
package transport

class EventContext(val id: Long, val backendName: String, val priority: Int, val extras: ByteArray?)
