// Stand-in for kotlinx-coroutines' error of a send to a channel closed without a cause.
package b9

typealias e = kotlinx.coroutines.channels.ClosedSendChannelException
