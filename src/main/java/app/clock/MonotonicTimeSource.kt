package app.clock

/**
 * Monotonic clock read by app.timing: forwards to System.nanoTime().
 */
object MonotonicTimeSource {

    fun nowNanos(): Long = System.nanoTime()
}
