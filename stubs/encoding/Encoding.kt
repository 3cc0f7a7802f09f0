// Stand-in for the image-loading library's encoder: writes a resource into a file.
package encoding

import java.io.File

interface Encoder {
    fun encode(obj: Any?, file: File?, options: Options?): Boolean
}

class Options
