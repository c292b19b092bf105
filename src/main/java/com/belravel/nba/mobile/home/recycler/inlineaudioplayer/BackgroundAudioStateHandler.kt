package com.belravel.nba.mobile.home.recycler.inlineaudioplayer

/**
 * Stops audio that cards play when their screen leaves the foreground; may be called repeatedly.
 */
interface BackgroundAudioStateHandler {
    fun stopAudioPlayBack()
}
