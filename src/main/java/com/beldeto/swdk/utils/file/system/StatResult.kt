/*
 * Holds one file-system entry's metadata; timestamps and size are optional and default to null.
 */
package com.beldeto.swdk.utils.file.system

data class StatResult(
    val name: String,
    val absolutePath: PathComponent,
    val canonicalPath: PathComponent,
    val createdAt: Double? = null,
    val modifiedAt: Double? = null,
    val size: Double? = null,
    val type: FileType
)
