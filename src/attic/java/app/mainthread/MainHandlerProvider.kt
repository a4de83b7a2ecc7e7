/*
 * Builds a Handler on a given Looper, preferring asynchronous variants found by reflection, and
 * wraps one for the main looper in a c_2 once, when the object is initialised.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import app.mainthread.c_2
import app.mainthread.d_2

object MainHandlerProvider {

    @Volatile
    private var choreographer: Choreographer? = null

    fun createMainHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= 28) {
            // API 28+: Handler.createAsync via reflection
            val handler = Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
            handler
        } else {
            // API 28 미만: 비동기 생성자를 리플렉션으로 시도, 없으면 일반 Handler
            try {
                val clz = Handler::class.java
                val ctor = clz.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                // Only NoSuchMethodException falls back to a plain Handler. Other reflection
                // failures propagate to the caller.
                ctor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }

    // Dispatcher for the main looper; null when it cannot be created
    val mainDispatcher: d_2?

    init {
        // runCatching turns any exception from creating the handler or the c_2 into null, so
        // object initialisation does not fail.
        mainDispatcher = runCatching {
            c_2(createMainHandler(Looper.getMainLooper()))
        }.getOrNull()
    }
}
