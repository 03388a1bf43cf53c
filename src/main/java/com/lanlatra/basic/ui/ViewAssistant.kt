/*
 * Holds a host for subclasses, which bind its views through bindViews.
 */
package com.lanlatra.basic.ui

/**
 * Drives a host's views. The host calls [bindViews] once, after its content view is set.
 */
abstract class ViewAssistant<T>(private val host: T) {

    fun getHost(): T = host

    abstract fun bindViews()
}
