package compat

class DelegateImpl {
    /** The mode last applied. */
    var mode = 0
}
