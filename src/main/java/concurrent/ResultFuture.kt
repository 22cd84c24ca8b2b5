/*
 * Concrete BaseFuture, which ResultHolder can fail through setException.
 */
package concurrent

import futures.BaseFuture

class ResultFuture : BaseFuture()
