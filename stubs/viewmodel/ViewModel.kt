// Stand-in for the lifecycle library's view-model creation extras and initializers.
package viewmodel

import androidx.lifecycle.p0_2

class Extras

class Initializer(@JvmField val clazz: Class<*>, @JvmField val initializer: (Extras) -> p0_2)
