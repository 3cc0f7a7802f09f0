// Stand-in for the image-loading library's holder of what an EngineJob is built with.
package holders

import engine.EngineJobListener
import executor.TaskExecutor
import pools.ObjectPool

class EngineJobParams(
    @JvmField val diskCacheExecutor: TaskExecutor, @JvmField val sourceExecutor: TaskExecutor,
    @JvmField val unlimitedExecutor: TaskExecutor, @JvmField val animationExecutor: TaskExecutor,
    @JvmField val jobListener: EngineJobListener, @JvmField val resourceListener: EngineJobListener,
    @JvmField val pool: ObjectPool,
)
