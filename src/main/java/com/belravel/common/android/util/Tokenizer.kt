package com.belravel.common.android.util

/** Splits text into its tokens. */
object Tokenizer {

    /** The non-blank pieces of [text] between [delimiter]s, trimmed. */
    @JvmStatic
    fun tokenizeString(text: String, delimiter: String): List<String> =
        text.split(delimiter).map { it.trim() }.filter { it.isNotEmpty() }
}
