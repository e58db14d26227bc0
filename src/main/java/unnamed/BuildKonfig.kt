/*
 * Holds fixed version, build and hash strings for runtime use.
 */
package unnamed

object BuildKonfig {
  val VERSION_SWDK: String = "2.0"
  val VERSION_SWDK_BUILD: String = "68"
  val GIT_HASH: String = "80a2230"
}
