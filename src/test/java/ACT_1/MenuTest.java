/*
 * Drives the game through its menus with key taps and checks the static state of GameCanvas and
 * pixels of the drawn screen. The game is booted once for the class, and every test first calls
 * toMenu or toStage1 to reach its starting screen. browseHelp walks every help page and is shared
 * by the test that opens help from the main menu. choosePauseItem steps the pause menu cursor to
 * an item and opens it. Taps go through GameDriver, so each check reads state as it stands after
 * the driver's frames.
 */
package ACT_1;

import static ACT_1.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu, help, settings, pause and the interruption screen, as a player reaches them.
 */
public class MenuTest {
    /**
     * Runs once for the whole class, so all tests share one running game.
     */
    @BeforeClass
    public static void boot() throws InterruptedException {
        start();
    }

    @Test
    public void menuCursorWrapsOverFourItems() throws InterruptedException {
        toMenu();
        // Colour of the highlighted menu row, read at the first row (y 135) and then at the last
        // row, 60 pixels lower.
        int highlight = 16255241;
        assertEquals(highlight, pixel(screen, 150, 135));
        // Up from the first item wraps to index 3, the last of four items.
        tap(UP);
        assertEquals(3, GameCanvas.cursor);
        assertEquals(highlight, pixel(screen, 150, 195));
        assertNotEquals(highlight, pixel(screen, 150, 135));
        // Two downs go 3 -> 0 (wrapping forward) -> 1.
        tap(DOWN);
        tap(DOWN);
        assertEquals(1, GameCanvas.cursor);
    }

    @Test
    public void helpFromMenuShowsListInstructionsSlidingGoodsAboutAndBack() throws InterruptedException {
        toMenu();
        // Item 1 of the main menu opens help.
        tap(DOWN);
        tap(FIRE);
        // One more frame lets the menu switch before savedState is read.
        frame();
        assertEquals(GameCanvas.MENU_HELP, GameCanvas.savedState);
        browseHelp();
        // Three downs from the help list reach its last entry; firing it leaves help, and
        // savedState -1 marks the plain main menu.
        tap(DOWN);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(-1, GameCanvas.savedState);
    }

    @Test
    public void helpFromPauseOpensTheListAndBackReturnsToPauseMenu() throws InterruptedException {
        toStage1();
        tap(RIGHT_SOFT);
        assertEquals(GameCanvas.MODE_PAUSE, GameCanvas.mode);
        // Pause item 2 is help, and it opens straight onto the list page.
        choosePauseItem(2);
        assertEquals(GameCanvas.PAUSE_HELP, GameCanvas.pauseState);
        assertEquals(GameCanvas.HELP_LIST, GameCanvas.helpPage);
        // The right soft key on the help list returns to the pause menu itself, shown by
        // pauseState -1.
        tap(RIGHT_SOFT);
        assertEquals(GameCanvas.MODE_PAUSE, GameCanvas.mode);
        assertEquals(-1, GameCanvas.pauseState);
    }

    /**
     * From the help list: instructions, the goods sheets slid to the other one, about, each left
     * with the right soft key.
     */
    static void browseHelp() {
        // Precondition: the help list page is showing.
        assertEquals(GameCanvas.HELP_LIST, GameCanvas.helpPage);
        tap(FIRE);
        assertEquals(GameCanvas.HELP_INSTRUCTIONS, GameCanvas.helpPage);
        // The instructions are the lines of text file 3, as split by Assets.splitLines.
        assertEquals(Assets.splitLines(Assets.textFiles[3]).length, canvas.instructionLines.length);
        assertTrue(canvas.instructionLines.length > 1);
        tap(RIGHT_SOFT);
        assertEquals(GameCanvas.HELP_LIST, GameCanvas.helpPage);
        tap(DOWN);
        tap(FIRE);
        assertEquals(GameCanvas.HELP_GOODS, GameCanvas.helpPage);
        // The goods page holds 11 word entries.
        assertEquals(11, canvas.helpWords.length);
        // The slide takes several frames: after 11 the offset reads 120, and after 12 more the
        // second sheet is current.
        tap(RIGHT);
        frames(11);
        assertEquals(120, canvas.helpSlide);
        frames(12);
        assertEquals(1, canvas.helpSheet);
        // Sliding back to sheet 0 takes the same 23 frames, rounded up to 24.
        tap(LEFT);
        frames(24);
        assertEquals(0, canvas.helpSheet);
        // Back on the list, two downs select the about entry.
        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(GameCanvas.HELP_ABOUT, GameCanvas.helpPage);
        // The about page's words, joined again with newlines, give text file 8 without surrounding
        // whitespace.
        assertEquals(Assets.textFiles[8].trim(), join(canvas.helpWords));
        tap(RIGHT_SOFT);
        assertEquals(GameCanvas.HELP_LIST, GameCanvas.helpPage);
    }

    /**
     * Puts a newline between lines and none at the end: {"a","b"} gives "a\nb", and an empty array
     * gives "".
     */
    static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i > 0 ? "\n" : "").append(lines[i]);
        }
        return text.toString();
    }

    /**
     * The cursor must be able to reach item with downs, or the loop keeps tapping; the 16 frames
     * let the chosen screen open.
     */
    static void choosePauseItem(int item) {
        while (GameCanvas.cursor != item) {
            tap(DOWN);
        }
        tap(FIRE);
        frames(16);
    }

    @Test
    public void settingsAndPauseSoundToggleOnOffAndGoBack() throws InterruptedException {
        toMenu();
        // Two downs reach item 2, settings.
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        frame();
        assertEquals(GameCanvas.MENU_SETTINGS, GameCanvas.savedState);
        boolean on = Assets.soundOn;
        // The On/Off label area is captured before the toggle so the redraw can be compared.
        int[] label = region(screen, 88, 70, 30, 14);
        tap(FIRE);
        assertEquals(!on, Assets.soundOn);
        assertFalse("the On/Off label changes", java.util.Arrays.equals(label, region(screen, 88, 70, 30, 14)));
        tap(FIRE);
        assertEquals(on, Assets.soundOn);
        // Leaving settings keeps the cursor on the settings item.
        tap(RIGHT_SOFT);
        assertEquals(-1, GameCanvas.savedState);
        assertEquals(GameCanvas.MENU_SETTINGS, GameCanvas.cursor);
        toStage1();
        tap(RIGHT_SOFT);
        // Pause item 1 is sound; there the left soft key toggles it.
        choosePauseItem(1);
        assertEquals(GameCanvas.PAUSE_SOUND, GameCanvas.pauseState);
        tap(LEFT_SOFT);
        assertEquals(!on, Assets.soundOn);
        tap(RIGHT_SOFT);
        assertEquals(-1, GameCanvas.pauseState);
        assertEquals(1, GameCanvas.cursor);
    }

    @Test
    public void pauseResumesOrQuitsToMenu() throws InterruptedException {
        toStage1();
        tap(RIGHT_SOFT);
        int x = GameCanvas.player.posX;
        // Key code 54 is held for 5 frames while paused; the player must not move.
        canvas.keyPressed(54);
        frames(5);
        canvas.keyReleased(54);
        assertEquals("nothing moves while paused", x, GameCanvas.player.posX);
        // Pause item 0 resumes play.
        choosePauseItem(0);
        assertEquals(GameCanvas.MODE_PLAY, GameCanvas.mode);
        tap(RIGHT_SOFT);
        // Pause item 3 quits, passing through loading before the menu appears within 60 frames.
        choosePauseItem(3);
        assertEquals(GameCanvas.STATE_LOADING, GameCanvas.gameState);
        until(GameCanvas.STATE_MENU, -1, 60);
        assertEquals(-1, GameCanvas.savedState);
    }

    @Test
    public void hidingShowsPressAKeyWithSoundPausedAndAKeyResumes() throws InterruptedException {
        toStage1();
        // An enemy 150 pixels right of the player, with music playing, gives hiding something to
        // freeze.
        Enemy enemy = GameCanvas.spawnEnemy(0, 0, GameCanvas.player.posX + 150, GameCanvas.player.posY, 0);
        Assets.playMusic(0);
        // hideNotify is the MIDP call made when the canvas leaves the screen.
        canvas.hideNotify();
        assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.gameState);
        int x = enemy.posX;
        frames(3);
        assertEquals("the enemy stands still while hidden", x, enemy.posX);
        assertTrue("sound stays chosen while paused", Assets.soundOn);
        // Any key, here fire, ends the paused screen.
        tap(FIRE);
        assertEquals(GameCanvas.STATE_GAME, GameCanvas.gameState);
        assertEquals(GameCanvas.MODE_PLAY, GameCanvas.mode);
        frames(2);
        // Once play resumes, the enemy walks left toward the player, so its x falls.
        assertTrue("and walks again after the key", enemy.posX < x);
    }
}
