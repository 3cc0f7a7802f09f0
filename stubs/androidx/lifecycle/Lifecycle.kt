// Stand-in for the lifecycle library's ViewModel (p0_2), a plain view model (m0_2) and the
// view-model factory interface (s0_2: h creates a model of the class).
package androidx.lifecycle

import viewmodel.Extras

open class p0_2

class m0_2 : p0_2()

interface s0_2 {
    fun h(modelClass: Class<*>, extras: Extras): p0_2
}
