package guard

interface GuardedWork {
    fun deleteStaleContexts(): Any?
}
