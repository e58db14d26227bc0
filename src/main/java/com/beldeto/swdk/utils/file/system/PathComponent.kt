package com.beldeto.swdk.utils.file.system

import java.io.File

/**
 * A file system path; component is null when no path is known.
 */
class PathComponent(val component: String?) {
    /**
     * A relative component is resolved against the working directory.
     */
    val absolutePath: PathComponent?
        get() = component?.let { PathComponent(File(it).absolutePath) }

    fun byAppending(path: String): PathComponent? = component?.let { PathComponent(File(it, path).path) }
}
