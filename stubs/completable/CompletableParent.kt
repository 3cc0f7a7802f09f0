// Stand-in for the reactive library's parent of merged completables; MultiAdapter (kind 2) only
// takes it in its constructor and forwards to the downstream observer.
package completable

class CompletableParent
