package com.beldeto.secure.core.tools

import device.probe.PropertyFileReader
import java.io.File

/**
 * The device probes, written in Kotlin: no native library is built. Each reads fixed Android
 * locations only.
 */
object JNIHelper {
    /** Directories where su or magisk binaries are installed on rooted devices. */
    private val binaryDirs = listOf(
        "/sbin", "/system/bin", "/system/xbin", "/su/bin", "/data/local", "/data/local/bin",
        "/data/local/xbin", "/system/sd/xbin", "/system/bin/failsafe", "/cache", "/data", "/dev"
    )
    private val statusFile = "/proc/self/status"
    private val mapsFile = "/proc/self/maps"
    private val magiskFiles = listOf("/proc/self/mounts", "/proc/net/unix")
    /**
     * Matched as substrings of the mapped path, so "libfrida-gadget.so" counts as frida.
     */
    private val hookLibs = listOf("frida", "libsubstrate", "XposedBridge", "liblspd")

    /**
     * A missing or unreadable file gives no lines, so the checks over it find nothing.
     */
    private fun lines(path: String): List<String> =
        File(path).takeIf { it.canRead() }?.readLines() ?: emptyList()

    /** Debug bits found natively: 2 when a tracer is attached to this process, else 0. */
    fun call0(): Int {
        // TracerPid is the pid of the process tracing this one; 0 means none.
        val tracer = PropertyFileReader.readKeyValues(statusFile, listOf("TracerPid"), ":")["TracerPid"]
        // A missing TracerPid line counts as "0".
        return if ((tracer ?: "0") != "0") 2 else 0
    }

    /** Hook libraries mapped into this process, comma-joined; "" when none. */
    fun call1(): String = lines(mapsFile)
        .mapNotNull { line -> line.substringAfterLast(' ').takeIf { p -> hookLibs.any { p.contains(it) } } }
        .distinct()
        .joinToString(",")

    /** A system property, or def when it is unset or cannot be read. */
    fun call2(key: String, def: String): String = try {
        // SystemProperties is not public API, so it is reached by reflection.
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, def) as String
    } catch (e: Throwable) {
        // Any failure, such as a missing class or denied access, falls back to def.
        def
    }

    /** True when magisk shows in the mount table or among the unix sockets. */
    fun call3(): Boolean = magiskFiles.any { path -> lines(path).any { it.contains("magisk") } }

    /** True when a file of that name exists in one of the binary directories. */
    fun call4(name: String): Boolean = binaryDirs.any { File(it, name).exists() }
}
