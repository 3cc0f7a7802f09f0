// Stand-in for the image-loading library's engine jobs, built by MultiAdapter's pool factories:
// they keep what they are built with.
package engine

import diskcache.DiskCacheProvider
import executor.TaskExecutor
import pools.ObjectPool

interface EngineJobListener

class DecodeJob(@JvmField val diskCacheProvider: DiskCacheProvider, @JvmField val pool: ObjectPool)

class EngineJob(
    @JvmField val diskCacheExecutor: TaskExecutor, @JvmField val sourceExecutor: TaskExecutor,
    @JvmField val unlimitedExecutor: TaskExecutor, @JvmField val animationExecutor: TaskExecutor,
    @JvmField val jobListener: EngineJobListener, @JvmField val resourceListener: EngineJobListener,
    @JvmField val pool: ObjectPool,
)
