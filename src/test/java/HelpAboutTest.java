/*
 * Opens help and then about from the title menu, returning with right soft each time. Pages are
 * told apart by loadPhase: 4 is help, 5 is about, and 0 with menuReady is the title menu. The
 * title cursor is kept between visits, so the first 56 reaches help and the second 56 reaches the
 * entry after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J5: help wraps the inline text and pages down; about shows otherStrData's text; right soft goes back. */
public class HelpAboutTest {

    @Test
    public void helpPagesAndAboutShowsItsText() throws Exception {
        GameHarness.toTitleMenu();
        GameHarness.press(56);
        GameHarness.press(53);
        GameHarness.waitFor("help", () -> (Integer) GameHarness.get("loadPhase") == 4);
        String[] lines = (String[]) GameHarness.get("helpLines");
        assertEquals("\u6e38\u620f\u7b80\u4ecb", lines[0]);
        // helpPageCount is the line count rounded up to pages of 10. For example, 23 lines give
        // (23 + 9) / 10 = 3 pages.
        assertEquals((lines.length + 9) / 10, GameHarness.get("helpPageCount"));
        GameHarness.press(56);
        // 56 moves help from page 0 to page 1.
        assertEquals(1, GameHarness.get("helpPage"));
        back();

        GameHarness.press(56);
        GameHarness.press(53);
        GameHarness.waitFor("about", () -> (Integer) GameHarness.get("loadPhase") == 5);
        assertArrayEquals(new String[] {"Placeholder game.", "Version 1.0"}, (String[]) GameHarness.get("aboutLines"));
        back();
    }

    private static void back() throws Exception {
        GameHarness.press(-7);
        GameHarness.waitFor("title menu", () -> (Integer) GameHarness.get("loadPhase") == 0 && (Boolean) GameHarness.get("menuReady"));
    }
}
