/*
 * Stores and restores the user's chosen top categories as JSON in a private SharedPreferences
 * file, together with a flag recording whether the default choice has been reported, and offers
 * list helpers for comparing choices. With a null context, every read gives its empty or false
 * default and every write is skipped.
 */
package com.belravel.nba.mobile.home.recycler.utils

import android.content.Context
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The user's choice of top categories, kept in the app's preferences.
 */
class TopCategoriesCardOperationsHelper(context: Context?) {

    companion object {
        private const val PREFERENCES = "top_categories"
        private const val KEY_SELECTED = "selected categories"
        private const val KEY_DEFAULT_REPORTED = "default categories reported"
    }

    private val preferences = context?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The cached choice, empty when the user has made none. */
    fun getCachedUserSelectedCategories(): ArrayList<TopCategoriesCardItem> {
        val json = preferences?.getString(KEY_SELECTED, null) ?: return ArrayList()
        // The TypeToken keeps the element type, so Gson builds TopCategoriesCardItems rather than
        // generic maps.
        return gson.fromJson(json, object : TypeToken<ArrayList<TopCategoriesCardItem>>() {}.type)
    }

    fun cacheUserSelectedCategories(categories: ArrayList<TopCategoriesCardItem>) {
        // apply writes to disk in the background, but a read right afterwards already sees the new
        // value from memory.
        preferences?.edit()?.putString(KEY_SELECTED, gson.toJson(categories))?.apply()
    }

    /** The first [n] categories, the defaults. */
    fun getDefaultNCategories(all: ArrayList<TopCategoriesCardItem>, n: Int) = ArrayList(all.take(n))

    fun defaultCategoriesReported() = preferences?.getBoolean(KEY_DEFAULT_REPORTED, false) ?: false

    fun setDefaultCategoriesReported(reported: Boolean) {
        preferences?.edit()?.putBoolean(KEY_DEFAULT_REPORTED, reported)?.apply()
    }

    /**
     * Duplicate ids keep the last item, so of two items with id "a", only the later one remains.
     */
    fun constructMapFromList(categories: ArrayList<TopCategoriesCardItem>) =
        HashMap<String, TopCategoriesCardItem>().apply { categories.forEach { put(it.id, it) } }

    /** Whether both lists hold the same items, in any order. */
    fun <T> areEqual(first: List<T>, second: List<T>, same: (T, T) -> Boolean): Boolean =
        first.size == second.size && first.all { a -> second.any { b -> same(a, b) } } &&
            second.all { b -> first.any { a -> same(a, b) } }
}
