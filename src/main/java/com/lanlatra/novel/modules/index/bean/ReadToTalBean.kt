/*
 * Carries the book and chapter names of the last reading record.
 */
package com.lanlatra.novel.modules.index.bean

class ReadToTalBean(val bookName: String, val chapterName: String)
