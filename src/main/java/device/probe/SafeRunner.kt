package device.probe

/**
 * Runs a block and absorbs anything it throws, Errors included (e.g. UnsatisfiedLinkError).
 */
object SafeRunner {
    fun run(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
        }
    }

    /**
     * This is the same as run, under the name the top-level functions use.
     */
    fun runSafely(block: () -> Unit) = run(block)

    /**
     * The default stands in for any throw. A block that itself returns null passes null through
     * when T allows it.
     */
    fun <T> runSafely(block: () -> T, default: T): T =
        try {
            block()
        } catch (e: Throwable) {
            default
        }
}

fun runSafely(block: () -> Unit) = SafeRunner.run(block)

fun <T> runSafely(block: () -> T, default: T): T = SafeRunner.runSafely(block, default)
