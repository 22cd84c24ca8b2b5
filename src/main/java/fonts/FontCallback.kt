/*
 * Single-method callback that receives the Typeface once it has loaded.
 */
package fonts

import android.graphics.Typeface

fun interface FontCallback {
    fun onTypefaceLoaded(typeface: Typeface)
}
