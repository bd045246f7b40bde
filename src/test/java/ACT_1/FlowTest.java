/*
 * End-to-end JUnit checks that play the game frame by frame through GameDriver, steering with
 * static GameCanvas fields (spawn cursors, player position, health) to reach each transition
 * quickly, then asserting mode, stage, frame delay, stats and screen pixels. The emulator booted
 * once in boot() is shared by every test, so each test starts over through toStage1, directly or
 * via toCheckpoint, instead of relying on where the previous test left the game.
 */
package ACT_1;

import static ACT_1.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * From stage to stage: the dialog, the checkpoint into the arena and out to stage 2, the boss and
 * the result, death and game over, stage 2 scrolling up to its boss and the ending.
 */
public class FlowTest {
    @BeforeClass
    public static void boot() throws InterruptedException {
        // start() boots only on its first call; later calls return the same canvas.
        start();
    }

    @Test
    public void dialogOpensAtItsPointTypesOutCompletesOnAKeyAndPlayResumes() throws InterruptedException {
        toStage1();
        // The key stays held between frames; the 100-frame cap makes a dialog that never opens
        // fail at the next assertion instead of looping forever.
        for (int i = 0; i < 100 && GameCanvas.mode == GameCanvas.MODE_PLAY; i++) {
            press(RIGHT);
        }
        canvas.keyReleased(RIGHT);
        assertEquals(GameCanvas.MODE_DIALOG, GameCanvas.mode);
        assertTrue(GameCanvas.player.posX >= Assets.dialogTriggers[0][0]);
        // After 14 frames the dialog is expected in phase 1, where each frame adds one character,
        // as the next two lines check.
        frames(14);
        assertEquals(1, GameCanvas.phase);
        int typed = GameCanvas.dialogChars;
        frame();
        assertEquals("the text types out", typed + 1, GameCanvas.dialogChars);
        // A key while typing completes the entry: dialogLine jumps to the last line while cursor
        // stays 0; only the second key advances cursor.
        tap(FIRE);
        assertEquals("a key completes the entry", GameCanvas.dialogLines.length - 1, GameCanvas.dialogLine);
        assertEquals(0, GameCanvas.cursor);
        tap(FIRE);
        assertEquals("the next key moves on", 1, GameCanvas.cursor);
        for (int i = 0; i < 20 && GameCanvas.mode == GameCanvas.MODE_DIALOG; i++) {
            tap(FIRE);
        }
        assertEquals(GameCanvas.MODE_PLAY, GameCanvas.mode);
        int x = GameCanvas.player.posX;
        // Releasing after one frame keeps the move to a single step; any gain in posX shows input
        // reaches the player again.
        press(RIGHT);
        frame();
        canvas.keyReleased(RIGHT);
        assertTrue(GameCanvas.player.posX > x);
    }

    @Test
    public void checkpointAsksDeclinePlaysOnAcceptWipesToTheArenaWhoseHashLeavesForStage2() throws InterruptedException {
        toCheckpoint();
        tap(RIGHT_SOFT);
        assertEquals("declined", GameCanvas.MODE_PLAY, GameCanvas.mode);
        frames(5);
        assertEquals(GameCanvas.MODE_PLAY, GameCanvas.mode);
        toCheckpoint();
        tap(FIRE);
        assertEquals(GameCanvas.MODE_WIPE, GameCanvas.mode);
        // Accepting runs wipe, then loading, then play in stage 3, the arena.
        until(GameCanvas.STATE_LOADING, -1, 40);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_PLAY, 60);
        assertEquals(3, GameCanvas.stage);
        // Movement is measured only after the transition, so posX changes come from the arena
        // script.
        while (GameCanvas.transitioning) {
            frame();
        }
        Actor player = GameCanvas.player;
        int x = player.posX;
        int steps = GameCanvas.tilePos;
        frames(60);
        assertTrue("the arena plays its script", GameCanvas.tilePos > steps && player.posX != x);
        frames(400);
        // tiles[4] holds two values per step, so its step count is length >> 1, and tilePos ends
        // one past it: a length of 20 gives 10 steps and tilePos 11.
        assertEquals("the script has run out", Assets.tiles[4].length >> 1, GameCanvas.tilePos - 1);
        // The '#' key leaves the arena; nextStage 2 is checked on the very frame it is handled.
        tap('#');
        assertEquals(2, GameCanvas.nextStage);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_PLAY, 200);
        assertEquals(2, GameCanvas.stage);
    }

    /**
     * Stage 1 with no enemies or objects in the way, the player walking into the checkpoint.
     */
    static void toCheckpoint() throws InterruptedException {
        toStage1();
        GameCanvas.generatorSpawnIndex = 100;
        GameCanvas.objectSpawnIndex = 100;
        // Starting at x 1160 puts the checkpoint within the 200-frame cap; playOn reads through
        // any dialog on the way.
        GameCanvas.player.posX = 1160;
        for (int i = 0; i < 200 && GameCanvas.mode != GameCanvas.MODE_CHECKPOINT; i++) {
            playOn();
        }
        assertEquals(GameCanvas.MODE_CHECKPOINT, GameCanvas.mode);
        assertEquals(3, GameCanvas.nextStage);
    }

    @Test
    public void bossShowsItsBarAndItsDefeatSlowsToTheResultWithTheStatBonusThenStage2Intro() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        GameCanvas.generatorSpawnIndex = 4;
        GameCanvas.objectSpawnIndex = 100;
        player.posX = 1300;
        for (int i = 0; i < 200 && !GameCanvas.bossActive; i++) {
            playOn();
        }
        assertTrue(GameCanvas.bossActive);
        Enemy boss = GameCanvas.enemies[GameCanvas.bossIndex];
        assertTrue(boss.boss);
        // At full health the bar takes its top-third colour; (135, 8) lies in a style-1 bar, whose
        // fill spans y 7 to 10 from x 131. Hex strings make a failure readable.
        assertEquals("the boss bar", Integer.toHexString(14098978), Integer.toHexString(pixel(frame(), 135, 8)));
        for (int i = 0; i < 6; i++) {
            // Resetting to idle before each 20-damage blow gives the player hits taken, which the
            // bonus check below relies on.
            player.setAction(0);
            GameCanvas.hitPlayer(player.getBox(), new int[] { 20, 0, 0, 1 }, false);
        }
        // At 10 health a single attack-2 hit is expected to finish the boss.
        boss.health = 10;
        assertTrue(GameCanvas.hitEnemies(boss.getBox(), player.attackDamage(2), true));
        frame();
        assertEquals(GameCanvas.MODE_BOSS_DOWN, GameCanvas.mode);
        assertEquals(200, GameCanvas.frameDelay);
        int bonus = GameCanvas.pickBonusStat();
        assertTrue("the hits taken earn a bonus", bonus >= 0);
        int[] before = { player.armor, player.power, player.speed, player.energy };
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_RESULT, 100);
        assertEquals(70, GameCanvas.frameDelay);
        int[] after = { player.armor, player.power, player.speed, player.energy };
        // bonus indexes the stats in the order armor, power, speed, energy, and bonusTable[bonus +
        // 4] is the amount that stat gains.
        assertEquals(before[bonus] + Assets.bonusTable[bonus + 4], after[bonus]);
        assertEquals(player.getMaxHealth(), player.health);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_STAGE_INTRO, 40);
        assertEquals(2, GameCanvas.nextStage);
    }

    @Test
    public void deathRespawnsWithLivesLeftAndTheThirdGivesGameOverWithRetryOrQuit() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        GameCanvas.generatorSpawnIndex = 100;
        die();
        // The retry below restores 2 lives, so one death leaves 1 and the third death ends the
        // game.
        assertEquals(1, player.lives);
        assertTrue("drops in blinking", player.blinking && player.depth < 0);
        assertEquals(player.getMaxHealth(), player.health);
        // 30 frames let the blinking drop-in settle before the next blow.
        frames(30);
        die();
        die();
        assertEquals(GameCanvas.MODE_GAME_OVER, GameCanvas.mode);
        frame();
        tap(FIRE);
        assertEquals("retry", GameCanvas.MODE_STAGE_INTRO, GameCanvas.mode);
        assertEquals(2, player.lives);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_PLAY, 300);
        assertEquals(1, GameCanvas.stage);
        GameCanvas.generatorSpawnIndex = 100;
        frames(30);
        die();
        die();
        die();
        // DOWN moves the game-over choice from retry to quit.
        tap(DOWN);
        tap(FIRE);
        assertEquals("quit", GameCanvas.STATE_LOADING, GameCanvas.gameState);
        until(GameCanvas.STATE_MENU, -1, 60);
    }

    /**
     * A blow that takes all the player's health, then the frames until the death is handled.
     */
    static void die() {
        Actor player = GameCanvas.player;
        // Clears the respawn blink and any hurt state so the fatal blow is taken.
        player.blinking = false;
        player.setAction(0);
        assertTrue(GameCanvas.hitPlayer(player.getBox(), new int[] { 999, 0, 0, 1 }, true));
        int lives = player.lives;
        // Stops at the first lost life, at a mode other than play such as game over, or after 40
        // frames.
        for (int i = 0; i < 40 && player.lives == lives && GameCanvas.mode == GameCanvas.MODE_PLAY; i++) {
            frame();
        }
    }

    @Test
    public void stage2ScrollsUpByItselfToItsBossWhoseResultLeadsToTheEndingAndBackToTheMenu() throws InterruptedException {
        toStage1();
        // Skips to stage 2 by setting nextStage and re-entering the stage intro.
        GameCanvas.nextStage = 2;
        GameCanvas.setState(GameCanvas.STATE_GAME, GameCanvas.MODE_STAGE_INTRO, -1, 0);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_PLAY, 300);
        assertEquals(2, GameCanvas.stage);
        int y = GameCanvas.cameraY;
        frames(20);
        assertTrue("scrolls up", GameCanvas.cameraY < y);
        Enemy boss = null;
        for (int i = 0; i < 600 && !GameCanvas.bossActive; i++) {
            frame();
            // Refilling health every frame keeps the 600-frame wait for the boss from ending in
            // death.
            GameCanvas.player.health = GameCanvas.player.getMaxHealth();
        }
        boss = GameCanvas.enemies[GameCanvas.bossIndex];
        frames(10);
        boss.health = 1;
        assertTrue(GameCanvas.hitEnemies(boss.getBox(), GameCanvas.player.attackDamage(2), true));
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_RESULT, 100);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_ENDING, 40);
        frames(40);
        // 40 frames into the ending, the screen at (5, 100) shows the first story image.
        assertEquals(pixel(Assets.storyImages[0], 5, 100), pixel(frame(), 5, 100));
        until(GameCanvas.STATE_LOADING, -1, 400);
        until(GameCanvas.STATE_MENU, -1, 60);
    }
}
