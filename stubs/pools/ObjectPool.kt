// Stand-in for the object pool the image-loading library's jobs are built with.
package pools

class ObjectPool
