// Stand-in for the pager/scroll position listener interface.
package progress

interface PositionListener {
    fun onPositionSelected(position: Int)
    fun onPositionScrolled(position: Int, offset: Float)
}
