/*
 * Wraps FileSystem calls so that paths are resolved against a contents directory fixed at
 * construction, and failures become logged false, null, empty or zero results. Most methods take a
 * relative path joined onto basePath, or take the path as given when isAbsolutePath is set. The
 * path/fileName methods first list a directory and pick the first entry whose full path contains
 * fileName, then pass that entry to the absolute-path readers. Writers create a missing parent
 * directory before writing, and the media helpers work under an images subfolder.
 */
package com.beldeto.swdk.utils.file

import com.beldeto.swdk.base.AppMode
import com.beldeto.swdk.base.BaseContext
import com.beldeto.swdk.utils.base.ISharingBase
import com.beldeto.swdk.utils.file.system.ContentEncoding
import com.beldeto.swdk.utils.file.system.FileSystem
import com.beldeto.swdk.utils.file.system.FileType
import com.beldeto.swdk.utils.file.system.PathComponent
import com.beldeto.swdk.utils.file.system.StatResult
import com.beldeto.swdk.utils.logs.Log

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class FileAdapter(context: BaseContext) : ISharingBase {
    val tag = "com.beldeto.swdk.utils.file.FileAdapter"
    /**
     * Stays null in Testing mode, or when the contents directory reports no absolute path; every
     * relative-path resolution then short-circuits through ?. to its fallback value.
     */
    var basePath: PathComponent? = null
        private set

    init {
        if (context.appMode != AppMode.Testing) {
            // A null path is only logged, and construction continues with basePath null.
            if (FileSystem.getContentsDirectory().absolutePath == null) Log.d(this, "==File System Path is Null!")
            basePath = FileSystem.getContentsDirectory().absolutePath
        }
    }

    /**
     * The last segment of the path, so "a/b/c.txt" becomes "c.txt"; a path with no slash comes
     * back unchanged.
     */
    fun filename(path: String): String {
        return path.substringAfterLast("/")
    }

    /**
     * Takes everything before the last slash as the directory, so "/data/x/a.txt" gives "/data/x".
     * An existing directory returns true without mkdir; otherwise the mkdir result is returned. A
     * path with no slash makes lastIndexOf return -1, so substring throws and the catch returns
     * false.
     */
    private fun writeDirOfPath(path: String): Boolean {
        try {
            val dirPath = path.substring(0, path.lastIndexOf('/'))

            return if (FileSystem.exists(dirPath)) true
            else {
                val created = FileSystem.mkdir(dirPath, true)
                Log.d(this, "create directory $dirPath ==== $created")
                created
            }
        } catch (ex: Exception) {
            Log.e(this, "write directory error : ${ex.stackTraceToString()}")
            return false
        }
    }

    /**
     * A false from writeDirOfPath skips the write and returns false. Exceptions are logged and
     * fall through to the final false.
     */
    fun writeString(path: String, content: String, isAbsolutePath: Boolean = false): Boolean {
        try {
            val targetPath = if (isAbsolutePath) path
            else basePath?.byAppending(path)?.component
            return if (targetPath != null && writeDirOfPath(targetPath)) {
                FileSystem.writeFile(targetPath, content, true)
            } else {
                false
            }
        } catch (ex: Exception) {
            Log.e(this, "write String Error $ex")
        }
        return false
    }

    /**
     * An empty resolved path is refused before unlink is reached; otherwise the result is whatever
     * unlink reports.
     */
    fun deleteFileOrDirectory(path: String, isAbsolutePath: Boolean = false): Boolean {
        try {
            val targetPath = if (isAbsolutePath) path
            else basePath?.byAppending(path)?.component
            return if (targetPath != null && targetPath != "") {
                FileSystem.unlink(targetPath)
            } else false
        } catch (ex: Exception) {
            Log.e(this, "delete File error : ${ex.stackTraceToString()}")
            return false
        }
    }

    /**
     * A missing file, a failed read and an empty file all give "".
     */
    fun readContent(path: String, isAbsolutePath: Boolean = false): String {
        return try {
            val targetPath = if (isAbsolutePath) path
            else basePath?.byAppending(path)?.component
            if (targetPath != null && FileSystem.exists(targetPath)) {
                FileSystem.readFile(targetPath, ContentEncoding.Utf8).toString()
            } else {
                ""
            }
        } catch (ex: Exception) {
            Log.e(this, "read Content error : ${ex.stackTraceToString()}")
            ""
        }
    }

    /**
     * fileName must match an entry listed in path, since a miss leaves getFilePath null and the !!
     * throws.
     */
    fun readFileContentAsByteArray(path: String, fileName: String): ByteArray? {
        val filePath = getFilePath(path, fileName)

        val bytes = readBytes(filePath!!, true)

        Log.d(this, " file stream size ${bytes?.size}")

        return bytes
    }

    /**
     * Uses the same lookup as readFileContentAsByteArray. If the file cannot be read, readContent
     * gives "", which parseToJsonElement rejects with an exception.
     */
    fun readFileContentAsJson(path: String, fileName: String): JsonElement {
        val content = readContent(getFilePath(path, fileName)!!, true)

        return Json.parseToJsonElement(content)
    }

    /**
     * Unlike readContent, a missing file or a read error yields null rather than an empty value.
     */
    fun readBytes(path: String, isAbsolutePath: Boolean = false): ByteArray? {
        return try {
            val targetPath = if (isAbsolutePath) path
            else basePath?.byAppending(path)?.component


            if (targetPath != null && FileSystem.exists(targetPath)) {
                FileSystem.readFile(targetPath)
            } else {
                null
            }
        } catch (ex: Exception) {
            Log.e(this, "read Byte error : ${ex.stackTraceToString()}")
            null
        }
    }

    /**
     * Does not check that the directory exists; a thrown error is logged and becomes null.
     */
    private fun readListFile(path: String, isAbsolutePath: Boolean = false): List<StatResult>? {
        return try {
            val targetPath = if (isAbsolutePath) path
            else basePath?.byAppending(path)?.component


            if (targetPath != null)
                FileSystem.readDir(targetPath)
            else
                null
        } catch (ex: Exception) {
            Log.e(this, "read list File error ${ex.stackTraceToString()}")
            null
        }
    }

    /**
     * Matches by substring of the whole absolute path, not by exact name, so fileName "a.txt" also
     * matches "/x/ba.txt"; the first match in readDir order wins. Only one directory level is
     * listed.
     */
    private fun getFilePath(path: String, fileName: String): String? {
        val files = readListFile(path)

        Log.d(this, "list file === ${files.let { filesList -> filesList?.size }}")

        files?.firstOrNull { file ->
            file.absolutePath.component?.contains(fileName) == true
        }?.let {
            return it.absolutePath.component
        }

        return null
    }

    /**
     * The mkdir result is not checked. The append's outcome decides the return value, and a null
     * basePath gives false.
     */
    fun writeFileAppend(dir: String, fileName: String, content: ByteArray): Boolean {
        basePath?.byAppending(dir)?.let {
            if (!FileSystem.exists(it))
                FileSystem.mkdir(it, true)
        }
        return basePath?.byAppending("${dir}/${fileName}")?.let { file ->
            try {
                FileSystem.writeFileAppend(file.component!!, content)
            } catch (ex: Exception) {
                Log.d(file, "Write ${fileName} ${ex}")
                false
            }
        } ?: false
    }

    /**
     * The String overload follows the same flow, but passes the PathComponent itself to appendFile
     * rather than its component string.
     */
    fun writeFileAppend(dir: String, fileName: String, content: String): Boolean {
        basePath?.byAppending(dir)?.let {
            if (!FileSystem.exists(it))
                FileSystem.mkdir(it, true)
        }
        return basePath?.byAppending("${dir}/${fileName}")?.let { file ->
            try {
                FileSystem.appendFile(file, content, true)
            } catch (ex: Exception) {
                Log.d(file, "write String Error $ex")
                false
            }
        } ?: false
    }

    /**
     * Collects every file under images/dir recursively, then drops any path ending in the letters
     * "crc", so both "a.crc" and "abcrc" are removed.
     */
    fun getMediaFilesPath(dir: String?): List<String> {
        return basePath?.byAppending("images/${dir}")?.let {
            val result = mutableListOf<String>()
            getFilesTree(it, result)

            result.filter { !it.endsWith("crc") }
        } ?: listOf()
    }

    /**
     * Returns a path under images only when the name contains an image extension such as ".png" or
     * ".JPEG" anywhere in it, matched case-insensitively; the file is not checked for existence.
     * For example, "x.jpg" gives basePath/images/x.jpg and "x.txt" gives null.
     */
    fun buildMediaFilePath(fileName: String?): String? {
        return fileName
            ?.takeIf { it.contains(Regex("\\.(png|gif|jpe?g|bmp)", RegexOption.IGNORE_CASE)) }
            ?.let {
                return basePath
                    ?.byAppending("images/${fileName}")
                    ?.component
            }
    }

    /**
     * Adds an existence check to buildMediaFilePath, returning null when the name is null, is not
     * an image, or the file is absent.
     */
    fun getMediaFilePath(fileName: String?): String? {
        fileName
            ?: return null
        val path = buildMediaFilePath(fileName)
            ?: return null

        if (!FileSystem.exists(path))
            return null

        return path
    }

    /**
     * Walks depth-first: directories are descended into and only non-directory entries are added,
     * in readDir order.
     */
    private fun getFilesTree(dir: PathComponent, out: MutableList<String>) {
        FileSystem.readDir(dir)?.forEach {
            if (it.type == FileType.Directory) getFilesTree(it.absolutePath, out)
            else out.add(it.absolutePath.component!!)
        }
    }

    /**
     * Uses the same name lookup as readFileContentAsByteArray; the size is whatever stat reports,
     * as a Double.
     */
    fun getSize(path: String, fileName: String): Double? {
        val filePath = getFilePath(path, fileName)!!

        val size = getSize(filePath, true)

        Log.d(this, " file size $size")

        return size
    }

    /**
     * A missing file or an error gives 0.0, while a file whose stat returns null gives null.
     */
    private fun getSize(path: String, isAbsolutePath: Boolean = false): Double? {
        return try {
            val targetPath = if (isAbsolutePath) path
            else basePath?.byAppending(path)?.component

            if (targetPath != null && FileSystem.exists(targetPath)) {
                return FileSystem.stat(targetPath)?.size
            } else {
                0.0
            }
        } catch (ex: Exception) {
            Log.e(this, "read Content error : ${ex.stackTraceToString()}")
            0.0
        }
    }

    /**
     * Relies on the name lookup finding a listing entry; that entry's path is then checked again
     * with FileSystem.exists.
     */
    fun isExist(path: String, fileName: String): Boolean {
        val filePath = getFilePath(path, fileName)

        val result = FileSystem.exists(filePath!!)
        Log.d(this, " isExist $result")
        return result
    }

    /**
     * Joins path onto basePath without touching the disk; a null basePath or a null component
     * gives "".
     */
    fun getAbsolutePath(path: String): String {
        return basePath?.byAppending(path)?.let {
            return it.component ?: ""
        } ?: ""
    }

    /**
     * Unlike the one-argument form, creates dir if it is missing before returning the joined
     * dir/fileName path.
     */
    fun getAbsolutePath(dir: String, fileName: String): String {
        basePath?.byAppending(dir)?.let {
            if (!FileSystem.exists(it))
                FileSystem.mkdir(it, true)
        }
        return basePath?.byAppending("${dir}/${fileName}")?.let {
            return it.component ?: ""
        } ?: ""
    }
}
