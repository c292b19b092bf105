package com.belravel.loyalty.model.achievement

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/** Something the member can do for points. */
class Achievement : Serializable {
    var points: Long = 0

    /** The presentation (AchievementExtraData) as JSON text. */
    @SerializedName("extraData")
    var extraDataJSONString: String? = null

    fun getExtraData(json: String?): AchievementExtraData? =
        if (json.isNullOrBlank()) null else runCatching { Gson().fromJson(json, AchievementExtraData::class.java) }.getOrNull()
}

data class AchievementExtraData(val title: String? = null, val imageUrl: String? = null, val logoUrl: String? = null)
