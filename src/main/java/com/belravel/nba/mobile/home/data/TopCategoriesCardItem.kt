/*
 * Category entries travel between screens as Parcelables, so writeToParcel and CREATOR must write
 * and read the four fields in the same order.
 */
package com.belravel.nba.mobile.home.data

import android.os.Parcel
import android.os.Parcelable

/** One category of the top-categories card: a link with a title and an icon. */
data class TopCategoriesCardItem(val id: String, val title: String, val imageURL: String, val url: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order id, title, imageURL, url must match the order of the reads in
        // createFromParcel.
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(imageURL)
        parcel.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TopCategoriesCardItem> {
            // The !! makes a parcel with a null id, title or imageURL throw; only url may come
            // back null.
            override fun createFromParcel(parcel: Parcel) =
                TopCategoriesCardItem(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<TopCategoriesCardItem>(size)
        }
    }
}
