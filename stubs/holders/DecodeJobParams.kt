// Stand-in for the image-loading library's holder of what a DecodeJob is built with: its disk cache
// provider and pool.
package holders

class DecodeJobParams(@JvmField val diskCacheProvider: Any?, @JvmField val pool: Any?)
