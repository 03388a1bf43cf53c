/*
 * Gives each page by its fixed index; with fewer than five pages, the later getters throw
 * IndexOutOfBoundsException.
 */
package com.lanlatra.novel.modules.index.ui

/**
 * The main screen's five pages, in tab order.
 */
class TabFragments(private val fragments: List<TabFragment>) {

    fun firstFragment() = fragments[0]

    fun secondFragment() = fragments[1]

    fun thirdFragment() = fragments[2]

    fun fourthFragment() = fragments[3]

    fun fifthFragment() = fragments[4]
}
