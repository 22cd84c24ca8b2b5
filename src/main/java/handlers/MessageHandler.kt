/*
 * Handler bound to the given Looper, passing its messages to an optional Callback.
 */
package handlers

import android.os.Handler
import android.os.Looper

class MessageHandler(looper: Looper, callback: Handler.Callback?) : Handler(looper, callback)
