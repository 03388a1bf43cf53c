/*
 * Carries one update answer: version, notes, download URL and force flag.
 */
package com.lanlatra.novel.modules.index.bean

class UpdateBean(
    val versionCode: Int,
    val versionName: String,
    val content: String,
    val url: String,
    val force: Boolean,
)
