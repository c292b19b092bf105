package com.belravel.common.android.bus.events

/** Every message of the message centre has been read; [source] is who saw it. */
class MessageAllRead(val source: String)
