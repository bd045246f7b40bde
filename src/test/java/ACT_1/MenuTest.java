package ACT_1;

import static ACT_1.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start, the main menu and its screens, as a player reaches them.
 */
public class MenuTest {
    @BeforeClass
    public static void boot() throws InterruptedException {
        start();
    }

    @Test
    public void startShowsLogoThenSoundPromptThenSplashAndMenu() {
        assertEquals(GameCanvas.STATE_LOGO, GameCanvas.gameState);
        assertEquals(pixel(frame(), 120, 160), Assets.commonImages[3] == null ? -1 : pixel(Assets.commonImages[3], 120, 160));
        until(GameCanvas.STATE_SOUND_PROMPT, -1, 40);
        press(LEFT_SOFT);
        assertTrue("left soft key turns sound on", Assets.soundOn);
        assertEquals(GameCanvas.STATE_SPLASH, GameCanvas.gameState);
        GameCanvas.setState(GameCanvas.STATE_SOUND_PROMPT, -1, -1, 0);
        Assets.soundOn = false;
        press(RIGHT_SOFT);
        assertFalse("right soft key goes on without sound", Assets.soundOn);
        until(GameCanvas.STATE_MENU, -1, 80);
        assertEquals(-1, GameCanvas.savedState);
    }
}
