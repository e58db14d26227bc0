/*
 * Kinds of entry that stat reports; Unknown covers anything that is neither a regular file nor a
 * directory.
 */
package com.beldeto.swdk.utils.file.system

enum class FileType { Regular, Directory, Unknown }
