/*
 * Shares the /proc/cpuinfo keys and the parsed map between CpuInfo instances.
 */
package app.device

object CpuInfoStore {
    val keys = listOf("Processor", "Hardware")
    var map: Map<String, String> = mutableMapOf()
}
