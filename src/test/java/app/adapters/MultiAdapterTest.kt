/*
 * Tests two uses of MultiAdapter. Built with an ArrayPool, it copies a stream into a file and
 * returns its borrowed buffer to that pool. Built with ViewModelInitializers, it acts as a
 * view-model factory that returns the model of the initializer registered for the requested class.
 */
package app.adapters

import androidx.lifecycle.SavedStateHandlesVM
import arraypool.ArrayPool
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import viewmodel.CreationExtras
import viewmodel.ViewModelInitializer

class MultiAdapterTest {
    @Test
    fun encoderCopiesStreamThroughPooledBuffer() {
        val pool = ArrayPool()
        val buffer = ByteArray(65536)
        // The pool holds this one array, so the checks at the end can show that the encoder took
        // this array and put it back rather than keeping it or adding another.
        pool.put(buffer)
        // Longer than the buffer, so the copy takes more than one read.
        val data = ByteArray(100_000) { (it % 251).toByte() }
        val file = File.createTempFile("encoded", ".bin")
        file.deleteOnExit()

        // encode reports success as true; the file must then hold exactly the 100000 input bytes.
        assertTrue(MultiAdapter(pool, 0).encode(ByteArrayInputStream(data), file, null))

        assertArrayEquals(data, file.readBytes())
        assertEquals(1, pool.free.size)
        assertSame(buffer, pool.free[0])
    }

    @Test(expected = IllegalArgumentException::class)
    fun viewModelFactoryWithoutMatchingInitializerThrows() {
        // Only a String initializer is registered, so a request for Int finds no match and is
        // expected to throw IllegalArgumentException.
        MultiAdapter(arrayOf(ViewModelInitializer(String::class.java) { SavedStateHandlesVM() })).create(Int::class.java, CreationExtras())
    }

    @Test
    fun viewModelFactoryReturnsTheMatchingInitializersModel() {
        val model = SavedStateHandlesVM()
        val initializers = arrayOf(ViewModelInitializer(String::class.java) { SavedStateHandlesVM() }, ViewModelInitializer(Int::class.java) { model })
        // The String initializer comes first in the array, so returning a model by position would
        // fail; the test expects the Int initializer's own instance back.
        assertSame(model, MultiAdapter(initializers).create(Int::class.java, CreationExtras()))
    }
}
