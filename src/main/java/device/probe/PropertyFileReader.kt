package device.probe

import java.io.File

object PropertyFileReader {

    /**
     * Returns an empty map if the file is missing. A later line with the same key overwrites an
     * earlier one. Only the text up to a second separator is kept, so "a=b=c" gives "b". Keys
     * without a value are left out.
     */
    fun readKeyValues(fileName: String, keys: List<String>, sep: String): Map<String, String> {
        val props: MutableMap<String, String> = LinkedHashMap()
        val file = File(fileName)
        if (!file.exists()) {
            return props
        }
        val readLines = file.readLines()
        for (line in readLines) {
            if (line.isEmpty()) {
                continue
            }
            val entryTemp = line.splitString(sep)
            if (entryTemp.isEmpty()) {
                continue
            }
            val key = entryTemp[0].trim()
            if (key.isNotEmpty() && keys.contains(key)) {
                if (entryTemp.size > 1) {
                    props[key] = entryTemp[1].trim()
                }
            }
        }
        return props
    }
}
