/*
 * Boots the MIDlet once for the class, then runs two tests against the shared static game state.
 * Name-ascending order makes the startup test run before the exit test. The startup test walks
 * from the logo through the sound prompt to the menu. The exit test declines the exit
 * confirmation, then accepts it and checks that the MIDlet ends.
 */
package ACT_1;

import static ACT_1.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start of the MIDlet, then the exit that ends it (in this order, in a JVM of their own).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndExitTest {
    @BeforeClass
    public static void boot() throws InterruptedException {
        start();
    }

    @Test
    public void startShowsLogoThenSoundPromptThenSplashAndMenu() {
        assertEquals(GameCanvas.STATE_LOGO, GameCanvas.gameState);
        assertEquals(pixel(Assets.commonImages[3], 120, 160), pixel(frame(), 120, 160));
        until(GameCanvas.STATE_SOUND_PROMPT, -1, 40);
        press(LEFT_SOFT);
        assertTrue("left soft key turns sound on", Assets.soundOn);
        assertEquals(GameCanvas.STATE_SPLASH, GameCanvas.gameState);
        // Returns to the sound prompt with sound off, so the right soft key can be tried from the
        // same point.
        GameCanvas.setState(GameCanvas.STATE_SOUND_PROMPT, -1, -1, 0);
        Assets.soundOn = false;
        press(RIGHT_SOFT);
        assertFalse("right soft key goes on without sound", Assets.soundOn);
        until(GameCanvas.STATE_MENU, -1, 80);
        assertEquals(-1, GameCanvas.savedState);
    }

    @Test
    public void thenExitAsksAndEndsTheMidletOnYes() throws InterruptedException {
        toMenu();
        // Up then fire reaches the exit confirmation, which is checked after one frame.
        tap(UP);
        tap(FIRE);
        frame();
        assertEquals(GameCanvas.STATE_EXIT_CONFIRM, GameCanvas.gameState);
        tap(RIGHT_SOFT);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.gameState);
        assertEquals(-1, GameCanvas.savedState);
        tap(UP);
        tap(FIRE);
        frame();
        tap(FIRE);
        // A negative state marks the exit, but the MIDlet stays current until the canvas loop runs
        // again below.
        assertTrue(GameCanvas.gameState < 0);
        assertSame(Start.instance, MIDletBridge.getCurrentMIDlet());
        canvas.run();
        assertNotSame("the MIDlet has ended", Start.instance, MIDletBridge.getCurrentMIDlet());
    }
}
