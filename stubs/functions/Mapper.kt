// Stand-in for the reactive library's mapping function.
package functions

fun interface Mapper {
    fun apply(value: Any?): Any?
}
