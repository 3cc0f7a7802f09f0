// Stand-in for the image-loading library's model loaders: the loader and factory interfaces,
// a converting loader, its kind-coded converter, and an LRU cache of models.
package loader

interface ModelLoader

fun interface ModelLoaderFactory {
    fun buildLoader(factory: MultiModelLoaderFactory): ModelLoader
}

class MultiModelLoaderFactory

class DataConverter(@JvmField val kind: Int)

class ConvertingLoader(@JvmField val converter: DataConverter, @JvmField val kind: Int) : ModelLoader

/** Keeps at most maxSize entries and drops the least recently used one first. */
class LruModelCache(@JvmField val maxSize: Long) : LinkedHashMap<Any?, Any?>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?): Boolean = size > maxSize
}
