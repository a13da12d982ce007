/*
 * A process-wide event bus. post and postDelayed push any object into one PublishRelay, and
 * asFlowable hands subscribers only the RxBusEvent instances, buffering them when a subscriber is
 * slow. Objects posted before a subscription are not replayed to it.
 */
package com.velsanor.utils.rxjava

import android.os.Handler
import android.os.Looper
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class RxBus {
    /**
     * toSerialized lets accept be called from several threads without overlapping emissions.
     */
    private val relay: Relay<Any> = PublishRelay.create<Any>().toSerialized()

    fun asFlowable() :Flowable<RxBusEvent> {
        return relay.toFlowable(BackpressureStrategy.BUFFER)
            .filter{event : Any ->
                event is RxBusEvent
            }
            .map{ event -> event as RxBusEvent }
    }

    fun post(event: Any) {
        relay.accept(event)
    }

    // accept event after a delay, on the main thread
    fun postDelayed(event: Any, delay: Int) {
        // Each call creates a Handler on the main looper, so the event is emitted on the main
        // thread after delay milliseconds.
        Handler(Looper.getMainLooper()).postDelayed({
            relay.accept(event)
        }, delay.toLong())
    }

    fun hasObservers(): Boolean {
        return relay.hasObservers()
    }

    companion object {
        private var instance: RxBus? = null
        fun getInstance(): RxBus {
            if (instance == null) {
                instance = RxBus()
            }
            return instance!!
        }
    }
}
