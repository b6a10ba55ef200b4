// Stand-in for the hosted service SDK's UI dispatcher (runtime.ui / runtime.mutableUi): the Swing event thread, and the
// context elements (API grants) that the host adds to it.
package runtime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlin.coroutines.CoroutineContext

@Volatile
var mutableUi: CoroutineContext? = Dispatchers.Swing

val ui: CoroutineContext get() = mutableUi ?: Dispatchers.Swing

/** The same dispatcher, under the name the view models use. */
@get:JvmName("getUiDispatcher")
val Ui: CoroutineContext get() = ui
