package app.timing

import app.clock.MonotonicTimeSource

public fun measureTime(code: () -> Unit): Double {
    return runTimed(code).second
}

public fun <T> measureTimedValue(code: () -> T): Pair<T, Double> {
    return runTimed(code)
}

// Runs the code and pairs its result with the elapsed time in milliseconds.
private fun <T> runTimed(code: () -> T): Pair<T, Double> {
    // Reads a monotonic source, so the elapsed time does not depend on the wall clock.
    val start = MonotonicTimeSource.nowNanos()
    val result = code()
    val end = MonotonicTimeSource.nowNanos()
    // Converts nanoseconds to milliseconds: 2_500_000 ns elapsed gives 2.5.
    return result to (end - start) / 1_000_000.0
}
