// Stand-in for the part of androidx room-ktx 2.2.5 (not served) that Room's generated code calls
// for `suspend` DAO methods: it runs the generated query off the caller's thread, on the
// database's own executors.
package androidx.room

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable

class CoroutinesRoom private constructor() {
    companion object {
        /**
         * Runs [callable] on the database's transaction executor when [inTransaction], else on its
         * query executor; inside an open transaction on this thread it runs in place.
         */
        @JvmStatic
        suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R {
            if (db.isOpen && db.inTransaction()) {
                return callable.call()
            }
            val executor = if (inTransaction) db.transactionExecutor else db.queryExecutor
            return withContext(executor.asCoroutineDispatcher()) { callable.call() }
        }
    }
}
