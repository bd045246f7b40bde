package ACT_1;

import static ACT_1.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stage 1 as a player plays it: the story into the stage, fighting, props, the prop ring, stage
 * objects, the dialog.
 */
public class StageTest {
    @BeforeClass
    public static void boot() throws InterruptedException {
        start();
    }

    @Test
    public void storyScrollsOverTwoPicturesThenIntroLoadingAndWalkIn() throws InterruptedException {
        toMenu();
        tap(FIRE);
        frame();
        assertEquals(GameCanvas.MENU_STORY, GameCanvas.savedState);
        int y = GameCanvas.storyScrollY;
        frame();
        assertEquals(y - 1, GameCanvas.storyScrollY);
        press(DOWN);
        assertEquals("down speeds the text up", y - 5, GameCanvas.storyScrollY);
        canvas.keyReleased(DOWN);
        assertEquals(pixel(Assets.storyImages[0], 5, 5), pixel(screen, 5, 5));
        while (GameCanvas.storyFirstImage) {
            frame();
        }
        assertEquals(pixel(Assets.storyImages[1], 5, 5), pixel(frame(), 5, 5));
        tap(FIRE);
        assertEquals(GameCanvas.MODE_STAGE_INTRO, GameCanvas.mode);
        until(GameCanvas.STATE_LOADING, -1, 200);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_PLAY, 60);
        assertEquals(1, GameCanvas.stage);
        assertEquals(-50, GameCanvas.player.posX);
        while (GameCanvas.transitioning) {
            frame();
        }
        frames(20);
        assertEquals("walked in from x -50", 50, GameCanvas.player.posX);
        assertFalse(GameCanvas.player.sliding);
    }

    @Test
    public void fightMovesWithinTheLaneUsesSkillRunsAndDashAttacks() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        press(DOWN);
        frames(40);
        assertEquals(Sprite.maxY(), player.posY);
        press(UP);
        frames(40);
        assertEquals(Sprite.minY(), player.posY);
        canvas.keyReleased(UP);
        frames(2);
        player.energy = 0;
        int health = player.health;
        tap('3');
        assertEquals(14, player.state);
        assertEquals("the skill costs health without energy", health - 15, player.health);
        frames(8);
        assertEquals(0, player.state);
        player.energy = 50;
        tap('3');
        assertEquals(30, player.energy);
        frames(8);
        assertEquals(0, player.state);
        int x = player.posX;
        tap(RIGHT);
        frame();
        tap(RIGHT);
        assertEquals("a double tap runs", 24, player.state);
        frames(3);
        assertTrue(player.posX - x > 30);
        tap(FIRE);
        assertEquals("5 while running dash-attacks", 25, player.state);
    }

    @Test
    public void fightEnemiesComeAndHitBackComboScoresAndTheFenceOpensWithTheGoArrow() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        walkTo(280);
        assertTrue("hint shown", hasColour(frame(), 60, 56, 120, 14, 0xffffff));
        assertEquals(1, GameCanvas.enemyCount);
        assertTrue("fenced", GameCanvas.cameraMaxX < GameCanvas.mapWidth);
        assertFalse(GameCanvas.showGoArrow);
        int health = player.health;
        for (int i = 0; i < 60 && player.health == health; i++) {
            frame();
        }
        assertTrue("the enemy hits back", player.health < health);
        boolean[] seen = new boolean[26];
        for (int i = 0; i < 300 && GameCanvas.enemyCount > 0; i++) {
            tap(FIRE);
            seen[player.state] = true;
            Enemy enemy = GameCanvas.enemies[0];
            player.facing = enemy.posX < player.posX ? 0 : 1;
        }
        assertTrue("the combo chains", seen[9] && seen[10] && seen[11]);
        assertEquals(0, GameCanvas.enemyCount);
        assertTrue(player.totalScore > 0);
        frame();
        assertEquals(GameCanvas.mapWidth, GameCanvas.cameraMaxX);
        assertTrue(GameCanvas.showGoArrow);
        assertEquals(pixel(Assets.images[1], 1, 1), pixel(frame(), 1, 1));
    }

    /**
     * Holds right until the player reaches x, reading through the dialog on the way.
     */
    static void walkTo(int x) {
        for (int i = 0; i < 400 && GameCanvas.player.posX < x; i++) {
            press(RIGHT);
            while (GameCanvas.mode == GameCanvas.MODE_DIALOG) {
                tap(FIRE);
            }
        }
        canvas.keyReleased(RIGHT);
        assertTrue(GameCanvas.player.posX >= x);
    }

    static boolean hasColour(javax.microedition.lcdui.Image image, int x, int y, int width, int height, int colour) {
        int[] rgb = region(image, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == colour) {
                return true;
            }
        }
        return false;
    }
}
