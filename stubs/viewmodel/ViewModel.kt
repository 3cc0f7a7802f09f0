// Stand-in for the lifecycle library's view-model creation extras and initializers.
package viewmodel

class Extras

class Initializer(@JvmField val clazz: Class<*>)
