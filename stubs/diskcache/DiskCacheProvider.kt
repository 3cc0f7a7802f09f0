// Stand-in for the image-loading library's disk cache provider, handed to a DecodeJob.
package diskcache

interface DiskCacheProvider
