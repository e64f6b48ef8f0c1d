// Plain stand-in for FragNav's com.ncapdevi.fragnav.FragNavTransactionOptions, written from its
// callers: they only ever build the default options, so the options carry nothing.
package com.ncapdevi.fragnav

class FragNavTransactionOptions private constructor() {

    class Builder {
        fun build() = FragNavTransactionOptions()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
