/*
 * Shows one Achievement passed in the intent under ACHIEVEMENT_ITEM, closing at once when it is
 * absent. Its title and image come from the achievement's JSON extra data, and its points come
 * from the object itself.
 */
package com.belravel.loyalty.achievements

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.loyalty.model.achievement.Achievement
import com.belravel.nfl.bears.R
import com.squareup.picasso.Picasso

/** One achievement (ACHIEVEMENT_ITEM): its picture, title and the points it earns. */
class AchievementDetailActivity : YinzMenuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_achievement_detail)
        // A missing extra or one of another type gives null, so the activity finishes and returns
        // before filling any view.
        val achievement = intent.getSerializableExtra(ACHIEVEMENT_ITEM) as? Achievement ?: return finish()
        // This is null when extraDataJSONString is blank or is not valid JSON, so each use below
        // is null-safe.
        val extraData = achievement.getExtraData(achievement.extraDataJSONString)
        title = extraData?.title
        findViewById<TextView>(R.id.loyalty_achievement_title).text = extraData?.title
        // This shows the number, a space and the label. For example, 150 points gives "150 "
        // followed by the text of loyalty_points_label.
        findViewById<TextView>(R.id.loyalty_achievement_points).text =
            "${achievement.points} ${getString(R.string.loyalty_points_label)}"
        // A blank or absent URL leaves the image view as the layout draws it. Picasso.get() uses
        // the singleton that MobileApplication sets at start.
        extraData?.imageUrl?.takeIf { it.isNotBlank() }?.let {
            Picasso.get().load(it).into(findViewById<ImageView>(R.id.loyalty_achievement_image))
        }
    }

    override fun getAnalyticsMajorString() = "LOYALTY_ACHIEVEMENT"

    companion object {
        const val ACHIEVEMENT_ITEM = "achievement item"
        const val TITLEBAR_DATA = "titlebar data"
    }
}
