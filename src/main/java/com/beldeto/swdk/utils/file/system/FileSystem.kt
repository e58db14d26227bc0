/*
 * Wraps java.io.File calls in string and PathComponent overloads. The PathComponent versions
 * unwrap the nullable component, treat null as failure, and delegate to the string versions. stat
 * builds a StatResult holding the name, paths, time, size and type, and readDir maps it over a
 * directory's entries.
 */
package com.beldeto.swdk.utils.file.system

import com.beldeto.swdk.base.Base
import java.io.File

/**
 * File operations on java.io.File; the contents directory is the app's files directory.
 */
object FileSystem {
    /**
     * The component is null when Base.context has no application context or files directory, so
     * callers must handle a PathComponent without a path.
     */
    fun getContentsDirectory(): PathComponent = PathComponent(Base.context.applicationContext?.filesDir?.path)

    fun exists(path: String): Boolean = File(path).exists()
    fun exists(path: PathComponent): Boolean = path.component?.let { exists(it) } ?: false

    fun mkdir(path: String, recursive: Boolean): Boolean = File(path).let { if (recursive) it.mkdirs() else it.mkdir() }
    fun mkdir(path: PathComponent, recursive: Boolean): Boolean = path.component?.let { mkdir(it, recursive) } ?: false

    fun writeFile(path: String, content: String, create: Boolean): Boolean {
        val file = File(path)
        // With create false, the write happens only if the file already exists; with create true,
        // writeText creates the file or overwrites it.
        if (!create && !file.exists()) return false
        file.writeText(content)
        return true
    }

    fun appendFile(path: PathComponent, content: String, create: Boolean): Boolean {
        val file = File(path.component ?: return false)
        if (!create && !file.exists()) return false
        file.appendText(content)
        return true
    }

    fun writeFileAppend(path: String, content: ByteArray): Boolean {
        File(path).appendBytes(content)
        return true
    }

    /**
     * Deletes a directory together with everything under it, not only empty ones.
     */
    fun unlink(path: String): Boolean = File(path).deleteRecursively()

    /**
     * Text is read as UTF-8, the only ContentEncoding; the result is null when the path is not a
     * regular file.
     */
    fun readFile(path: String, encoding: ContentEncoding): String? = File(path).takeIf { it.isFile }?.readText(Charsets.UTF_8)
    fun readFile(path: String): ByteArray? = File(path).takeIf { it.isFile }?.readBytes()

    /**
     * Null when the path is not a listable directory.
     */
    fun readDir(path: String): List<StatResult>? = File(path).listFiles()?.map { stat(it) }
    fun readDir(path: PathComponent): List<StatResult>? = path.component?.let { readDir(it) }

    fun stat(path: String): StatResult? = File(path).takeIf { it.exists() }?.let { stat(it) }

    /**
     * lastModified milliseconds and the byte length become Doubles; for example, a 1024-byte file
     * reports a size of 1024.0.
     */
    private fun stat(file: File) = StatResult(
        name = file.name,
        absolutePath = PathComponent(file.absolutePath),
        canonicalPath = PathComponent(file.canonicalPath),
        modifiedAt = file.lastModified().toDouble(),
        size = file.length().toDouble(),
        type = when {
            file.isDirectory -> FileType.Directory
            file.isFile -> FileType.Regular
            else -> FileType.Unknown
        }
    )
}
