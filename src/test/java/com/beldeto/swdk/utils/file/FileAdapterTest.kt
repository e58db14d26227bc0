/*
 * Checks that FileAdapter.filename keeps only what follows the last slash, so "a/b/c.txt" gives
 * "c.txt".
 */
package com.beldeto.swdk.utils.file

import com.beldeto.swdk.base.AppMode
import com.beldeto.swdk.base.BaseContext
import org.junit.Assert.assertEquals
import org.junit.Test

class FileAdapterTest {
    @Test
    fun filenameIsTheLastSegmentOfThePath() {
        assertEquals("c.txt", FileAdapter(BaseContext(null, AppMode.Testing)).filename("a/b/c.txt"))
    }
}
