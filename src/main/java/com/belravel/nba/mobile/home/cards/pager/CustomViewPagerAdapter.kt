package com.belravel.nba.mobile.home.cards.pager

import androidx.viewpager.widget.PagerAdapter

/** The pager adapter of cards that page through items. */
abstract class CustomViewPagerAdapter : PagerAdapter()
