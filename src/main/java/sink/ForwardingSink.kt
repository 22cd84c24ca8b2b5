package sink

/**
 * Event sink that passes events on to [delegate]; the app's final sink overrides both.
 */
open class ForwardingSink(val delegate: Any?) {
    /**
     * A delegate that is not a ForwardingSink drops the event silently.
     */
    open fun success(event: Any?) {
        (delegate as? ForwardingSink)?.success(event)
    }

    open fun endOfStream() {
        (delegate as? ForwardingSink)?.endOfStream()
    }
}
