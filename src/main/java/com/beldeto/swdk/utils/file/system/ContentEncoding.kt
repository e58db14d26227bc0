/*
 * Lists the text encodings passed to FileSystem.readFile; Utf8 is the only one.
 */
package com.beldeto.swdk.utils.file.system

enum class ContentEncoding { Utf8 }
