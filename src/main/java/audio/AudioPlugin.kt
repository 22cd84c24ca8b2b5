/*
 * Holds an optional EventEmitter, which stays null until one is assigned.
 */
package audio

class AudioPlugin {
    var globalEvents: EventEmitter? = null
}
