/*
 * Card views ask the screen hosting the list to show dialogs over it, either for editing the top
 * categories or for showing a plain message.
 */
package com.belravel.nba.mobile.home.cards

import com.belravel.nba.mobile.home.data.TopCategoriesCardItem

/** The pop-ups that cards open over the card list. */
interface RedesignCardsListPopup {
    /**
     * The colour arguments are packed colour ints, like those CardStyle's getters return, so the
     * popup can match the card's look. cardPosition and isF6B tell which card the edit belongs to.
     */
    fun showEditCategoriesPopup(
        allCategories: ArrayList<TopCategoriesCardItem>,
        selectedCategories: ArrayList<TopCategoriesCardItem>,
        borderColor: Int,
        backgroundColor: Int,
        primaryTintColor: Int,
        primaryTextColor: Int,
        secondaryTextColor: Int,
        secondaryTintColor: Int,
        tertiaryTintColor: Int,
        tertiaryTextColor: Int,
        cardPosition: Int,
        isF6B: Boolean,
        additionalCardData: Map<String, String>
    )

    /**
     * Shows a title and a message, with nothing returned to the calling card.
     */
    fun showMessagePopup(title: String, message: String)
}
