/*
 * Adds up f1_2 elements in a context, switches each one to a new value, and later puts the old
 * values back. The value returned by updateThreadContext must be passed, with the same context, to
 * restoreThreadContext. The count picks the path: zero elements gives the _NO_THREAD_ELEMENTS
 * marker, one gives that element's v result, and several are recorded in a w_2 that is undone in
 * reverse order.
 */
package app.coroutines.context

import com.google.android.gms.internal.ads.gs0
import i8.f1_2
import app.coroutines.context.w_2
import s7.f

@JvmField
val _NO_THREAD_ELEMENTS = gs0("NO_THREAD_ELEMENTS")

object ThreadContextUtils {

    /**
     * Updates ThreadContext to the new state and returns old state.
     * This function assumes that oldState is null or the result of countThreadContext for context
     */
    fun updateThreadContext(
        context: f,
        oldState: Any?
    ): Any? {
        // A null oldState makes the code count the elements here. A caller that has already
        // counted can pass that result to skip the walk.
        var _oldState: Any = oldState ?: countThreadContext(context)

        return if (_oldState == 0) {
            _NO_THREAD_ELEMENTS
        } else if (_oldState is Int) { // precise count
            context.g(w_2(context, _oldState), ThreadContextUpdater)
        } else {
            (_oldState as f1_2<Any?>).v(context)
        }
    }

    // Example: the first f1_2 seen with state 0 becomes the result. A second one finds a non-Int
    // state, treats it as 1 and returns 2, so any Int left over means two or more elements.
    private val ThreadContextCounter = { oldState: Any?, element: f.b_2 ->
        when (element) {
            is f1_2<*> -> {
                val count = oldState as? Int ?: 1
                if (count == 0) element else count + 1
            }
            else -> oldState // skip other context elements
        }
    }

    private val ThreadContextElementFinder = { oldThreadElement: f1_2<*>?, element: f.b_2 ->
        oldThreadElement ?: element as? f1_2<*>
    }

    private val ThreadContextUpdater = { oldState: w_2, element: f.b_2 ->
        oldState.also { state ->
            if (element is f1_2<*>) {
                val oldValue = element.v(state.a)
                val i = state.d++
                state.b[i] = oldValue
                state.c[i] = element as f1_2<Any?>
            }
        }
    }

    fun countThreadContext(context: f): Any = context.g(0, ThreadContextCounter)!!

    fun restoreThreadContext(context: f, oldState: Any?) {
        if (oldState === _NO_THREAD_ELEMENTS) return
        if (oldState is w_2) { // slow path
            for (i in oldState.c.indices.reversed()) {
                oldState.c[i]!!.r(oldState.b[i])
            }
        } else { // fast path
            (context.g(null, ThreadContextElementFinder) as f1_2<Any?>).r(oldState)
        }
    }
}
