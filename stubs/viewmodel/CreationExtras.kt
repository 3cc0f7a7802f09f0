// Stand-in for the lifecycle library's view-model creation extras (CreationExtras) and
// initializers (ViewModelInitializer).
package viewmodel

import androidx.lifecycle.ViewModel

class CreationExtras

class ViewModelInitializer(@JvmField val clazz: Class<*>, @JvmField val initializer: (CreationExtras) -> ViewModel)
