package app.database.wrapper

import kotlin.coroutines.CoroutineContext

/** Key of the transaction element a coroutine may carry; [TransactionRunner] looks it up. */
object CoroutineContextKey : CoroutineContext.Key<CoroutineContext.Element>
