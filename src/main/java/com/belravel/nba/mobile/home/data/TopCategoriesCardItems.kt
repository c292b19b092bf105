package com.belravel.nba.mobile.home.data

/** All categories that the top-categories card offers, in the feed's order. */
data class TopCategoriesCardItems(val categories: ArrayList<TopCategoriesCardItem>)
