package com.belravel.nba.mobile.accounts.data

/** The token that web pages use to tell the user's audience segment; due again at issueTime + refreshInterval (ms). */
class SegmentationToken(val token: String, val issueTime: Long, val refreshInterval: Long)
