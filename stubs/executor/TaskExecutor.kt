// Stand-in for the image-loading library's executor: runs tasks on the executor it wraps.
package executor

import java.util.concurrent.Executor

class TaskExecutor(delegate: Executor) : Executor by delegate
