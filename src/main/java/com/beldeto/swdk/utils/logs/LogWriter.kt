/*
 * Sends log lines to a caller-supplied callback, with one file name per UTC day, and exposes fixed
 * directory and zip names.
 */
package com.beldeto.swdk.utils.logs

class LogWriter {
    companion object {

        private const val LOG_DIR = "logs"
        private const val ZIP_DIR = "zips"

        var onFileWrite: ((
            directory: String,
            fileName: String,
            content: String
        ) -> Unit)? = null

        fun write(message: String) {
            // Does nothing until onFileWrite is set; each message gets a trailing newline.
            onFileWrite?.let {
                it(LOG_DIR, logFileName, "$message\n")
            }
        }

        private val dateTime: String
            get() = kotlinx.datetime.Clock.System.now().toString()

        /**
         * Takes the date part before 'T' and removes hyphens, giving Log.yyyyMMdd.txt.
         */
        val logFileName: String
            get() = "Log.${dateTime.split("T")[0].replace("-", "")}.txt"

        val logDir: String
            get() = LOG_DIR

        val zipFileName: String
            get() = "log.zip"

        val zipDir: String
            get() = ZIP_DIR
    }
}
