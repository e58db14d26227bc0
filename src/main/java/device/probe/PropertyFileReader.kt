/*
 * Reads a text file of keys, separators and values into an insertion-ordered map, keeping only the
 * requested keys.
 */
package device.probe

import java.io.File

object PropertyFileReader {

    fun readKeyValues(fileName: String, keys: List<String>, sep: String): Map<String, String> {
        val props: MutableMap<String, String> = LinkedHashMap()
        val file = File(fileName)
        if (!file.exists()) {
            // A missing file gives an empty map rather than an error.
            return props
        }
        for (line in file.readLines()) {
            if (line.isEmpty()) {
                continue
            }
            val parts = line.splitString(sep)
            if (parts.isEmpty()) {
                continue
            }
            val key = parts[0].trim()
            if (key.isNotEmpty() && keys.contains(key)) {
                if (parts.size > 1) {
                    // Only the second piece is kept, so a=b=c stores b, and a later line with the
                    // same key overwrites the value.
                    props[key] = parts[1].trim()
                }
            }
        }
        return props
    }
}
