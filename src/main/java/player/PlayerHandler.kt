/*
 * Holds the EventEmitter it was constructed with, used for sending events.
 */
package player

import audio.EventEmitter

class PlayerHandler(val eventEmitter: EventEmitter)
