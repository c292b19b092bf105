/*
 * Parses one game XML node per state code (P, I, F) through Game and checks the fields the scores
 * screens read. Every case shares one fixture and differs only in the state code and the extra
 * elements appended inside the Game element.
 */
package com.belravel.nba.mobile.scores.data

import com.belravel.common.android.xml.NodeFactory
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameTest {

    /**
     * Builds a Game from a fixed node whose away team scores 24 and home team 20; extra is spliced
     * in just before the closing Game tag, so each case adds only the children it needs.
     */
    private fun game(state: String, extra: String = "") = Game(NodeFactory.nodeFromBytes("""
        <Game Id="g1"><State>$state</State><Line1>Bears at Packers</Line1><Timestamp>2026-09-13T12:00:00-05:00</Timestamp>
        <HomeTeam><TriCode>GB</TriCode><Name>Packers</Name><Score>20</Score></HomeTeam>
        <AwayTeam><TriCode>CHI</TriCode><Name>Bears</Name><Score>24</Score></AwayTeam>$extra</Game>""".toByteArray()))

    @Test
    fun parsesAGameInEachState() {
        // IsTBA set to true turns the formatted time into TBA.
        val preview = game("P", "<IsTBA>true</IsTBA>")
        assertEquals(Game.GameState.PREVIEW, preview.state)
        assertEquals("g1", preview.game_id)
        assertEquals("Bears", preview.away_team.name)
        assertEquals("TBA", preview.time_formatted)
        assertEquals("Sep 13", preview.scheduleHeader)  // made from the timestamp when the feed gives none

        // A ScheduleHeader element in the feed takes the place of the one derived from the
        // timestamp, and a live game with no button elements reports none.
        val live = game("I", "<QuarterShortHand>Q2</QuarterShortHand><ScheduleHeader>Week 1</ScheduleHeader>")
        assertEquals(Game.GameState.CURRENT, live.state)
        assertEquals("Q2", live.quarterShortHand)
        assertEquals("Week 1", live.scheduleHeader)
        assertFalse(live.hasButtons())

        // Of the two game buttons only the titled one is kept; of the two headline buttons both
        // are kept, and the empty one gets the TEXT type.
        val final = game("F", """<GameButtons><Button><Title>Recap</Title><URL>yc:/feature/CARD_LIST</URL></Button><Button/></GameButtons>
            <Buttons><Button><Type>IMAGE</Type><ImageURL>a.png</ImageURL></Button><Button/></Buttons>""")
        assertEquals(Game.GameState.FINAL, final.state)
        assertEquals("24", final.away_team.score)
        assertEquals(listOf("Recap"), final.gameButtons.map { it.title })
        assertTrue(final.gameButtons[0].ycUrl.isYCLink)
        assertEquals(listOf(BoxScoreData.HeadlineButton.Type.IMAGE, BoxScoreData.HeadlineButton.Type.TEXT), final.buttons.map { it.type })
        assertTrue(final.hasButtons())
    }
}
