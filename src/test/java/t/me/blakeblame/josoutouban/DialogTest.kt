/*
 * Drives the back-button dialogs of Inglis through their Compose text. A first back press asks
 * whether to leave, and its МЕНЮ button swaps that question for a return-to-menu one. ДА on the
 * menu question reloads START in the GlisView, and ДА on the leave question finishes the activity.
 */
package t.me.blakeblame.josoutouban

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DialogTest {
	@get:Rule
	val rule = createAndroidComposeRule<Inglis>()

	private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
	private fun click(label: String) = rule.onNodeWithText(label).performClick()
	/**
	 * onAllNodesWithText gives an empty list when nothing matches, so a closed dialog reads as
	 * false instead of failing the lookup.
	 */
	private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

	@Test
	fun backAsksBeforeLeaving() {
		back()
		assertTrue(shown("Вы уверены, что хотите выйти?"))
		click("НЕТ")
		assertFalse(shown("Вы уверены, что хотите выйти?"))

		back(); click("МЕНЮ")
		assertFalse(shown("Вы уверены, что хотите выйти?"))
		assertTrue(shown("Вернуться в главное меню?"))
		click("НЕТ")
		assertFalse(shown("Вернуться в главное меню?"))

		val web = rule.activity.glis()
		// Leaving START first means the later lastLoadedUrl check can only pass if ДА on the menu
		// question loaded START again.
		rule.runOnUiThread { web.loadUrl("http://127.0.0.1:4404/app/level2.html") }
		back(); click("МЕНЮ"); click("ДА")
		assertFalse(shown("Вернуться в главное меню?"))
		assertEquals(START, shadowOf(web).lastLoadedUrl)

		back(); click("ДА")
		assertTrue(rule.activity.isFinishing)
	}
}
