// Stand-in for the image-loading library's URL loader; it keeps the model cache it is built with.
package httploader

import app.adapters.MultiAdapter
import loader.ModelLoader

class HttpUrlLoader(@JvmField val modelCache: MultiAdapter) : ModelLoader
