package audio

import sink.ForwardingSink

/**
 * Sends events, with their arguments, to [sink].
 */
class EventEmitter {
    var sink: ForwardingSink? = null

    fun emit(event: String, arguments: Map<String, Any?>) {
        // The event name goes under key "event" and replaces any argument of that name. A null
        // sink drops the event.
        sink?.success(arguments + ("event" to event))
    }
}
