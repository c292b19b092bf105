package com.belravel.nba.mobile.home.recycler.inlineaudioplayer

/**
 * The one player of the cards' inline audio. No card of this app plays audio, so there is
 * nothing playing to stop.
 */
object InlineAudioPlayer : BackgroundAudioStateHandler {
    override fun stopAudioPlayBack() {}
}
