/*
 * Plays stage 1 through keys, as a player would: the story into the stage, movement and skills,
 * fights, crates and items, the prop ring, stage objects, the charge pad and both weapons. walkTo
 * holds right and calls playOn each step, which carries the player through the dialog on the way.
 * object finds the first live stage object of a kind, and the other helpers break crates, hold
 * keys, clear enemies and search screenshots for a colour. Several tests set generatorSpawnIndex
 * or objectSpawnIndex ahead before walking, so the spawners pass over the stage's earlier records.
 */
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
        // One boot for the class; each test then starts from toMenu or toStage1.
        start();
    }

    @Test
    public void storyScrollsOverTwoPicturesThenIntroLoadingAndWalkIn() throws InterruptedException {
        toMenu();
        // Item 0 of the main menu starts the story.
        tap(FIRE);
        frame();
        assertEquals(GameCanvas.MENU_STORY, GameCanvas.savedState);
        int y = GameCanvas.storyScrollY;
        // The text climbs one pixel each frame.
        frame();
        assertEquals(y - 1, GameCanvas.storyScrollY);
        // One press of down takes the text from y - 1 to y - 5.
        press(DOWN);
        assertEquals("down speeds the text up", y - 5, GameCanvas.storyScrollY);
        canvas.keyReleased(DOWN);
        assertEquals(pixel(Assets.storyImages[0], 5, 5), pixel(screen, 5, 5));
        // Frames run until the story moves on to its second picture.
        while (GameCanvas.storyFirstImage) {
            frame();
        }
        assertEquals(pixel(Assets.storyImages[1], 5, 5), pixel(frame(), 5, 5));
        tap(FIRE);
        assertEquals(GameCanvas.MODE_STAGE_INTRO, GameCanvas.mode);
        // Loading has 200 frames to start, then play has 60 more to begin.
        until(GameCanvas.STATE_LOADING, -1, 200);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_PLAY, 60);
        assertEquals(1, GameCanvas.stage);
        // The player starts off screen at x -50.
        assertEquals(-50, GameCanvas.player.posX);
        while (GameCanvas.transitioning) {
            frame();
        }
        frames(20);
        // After the transition and 20 frames, the player has walked 100 pixels in, to x 50.
        assertEquals("walked in from x -50", 50, GameCanvas.player.posX);
        assertFalse(GameCanvas.player.sliding);
    }

    @Test
    public void fightMovesWithinTheLaneUsesSkillRunsAndDashAttacks() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        // Down is held for 40 frames, long enough to reach the bottom of the lane; up then reaches
        // the top.
        press(DOWN);
        frames(40);
        assertEquals(Sprite.maxY(), player.posY);
        press(UP);
        frames(40);
        assertEquals(Sprite.minY(), player.posY);
        canvas.keyReleased(UP);
        frames(2);
        // With no energy, skill key 3 costs 15 health instead.
        player.energy = 0;
        int health = player.health;
        tap('3');
        assertEquals(14, player.state);
        assertEquals("the skill costs health without energy", health - 15, player.health);
        frames(8);
        assertEquals(0, player.state);
        // With 50 energy, the same skill costs 20 energy (50 to 30).
        player.energy = 50;
        tap('3');
        assertEquals(30, player.energy);
        frames(8);
        assertEquals(0, player.state);
        int x = player.posX;
        // Two taps of right one frame apart start the run, state 24.
        tap(RIGHT);
        frame();
        tap(RIGHT);
        assertEquals("a double tap runs", 24, player.state);
        frames(3);
        // A run covers more than 30 pixels in 3 frames.
        assertTrue(player.posX - x > 30);
        tap(FIRE);
        assertEquals("5 while running dash-attacks", 25, player.state);
    }

    @Test
    public void fightEnemiesComeAndHitBackComboScoresAndTheFenceOpensWithTheGoArrow() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        // At x 280 one enemy appears and the camera is fenced short of the map's end.
        walkTo(280);
        // The white test looks for the hint text in a 120 by 14 band near the top.
        assertTrue("hint shown", hasColour(frame(), 60, 56, 120, 14, 0xffffff));
        assertEquals(1, GameCanvas.enemyCount);
        assertTrue("fenced", GameCanvas.cameraMaxX < GameCanvas.mapWidth);
        assertFalse(GameCanvas.showGoArrow);
        int health = player.health;
        // Waits up to 60 frames for the enemy's first hit.
        for (int i = 0; i < 60 && player.health == health; i++) {
            frame();
        }
        assertTrue("the enemy hits back", player.health < health);
        // Sized for player states 0 to 25.
        boolean[] seen = new boolean[26];
        // Each tap records the player's state and turns it to face the enemy; 300 taps is the cap.
        for (int i = 0; i < 300 && GameCanvas.enemyCount > 0; i++) {
            tap(FIRE);
            seen[player.state] = true;
            Enemy enemy = GameCanvas.enemies[0];
            player.facing = enemy.posX < player.posX ? 0 : 1;
        }
        // States 9, 10 and 11 are the three steps of the combo.
        assertTrue("the combo chains", seen[9] && seen[10] && seen[11]);
        assertEquals(0, GameCanvas.enemyCount);
        assertTrue(player.totalScore > 0);
        frame();
        // With the last enemy gone, the fence reaches the map's end and the go arrow appears; its
        // picture is read from the screen's corner.
        assertEquals(GameCanvas.mapWidth, GameCanvas.cameraMaxX);
        assertTrue(GameCanvas.showGoArrow);
        assertEquals(pixel(Assets.images[1], 1, 1), pixel(frame(), 1, 1));
    }

    @Test
    public void cratesBreakIntoItemsThatHealStoreBooksScoreAndArm() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        // The spawn cursors are moved ahead so that only the crates are met.
        GameCanvas.generatorSpawnIndex = 100;
        GameCanvas.objectSpawnIndex = 100;
        // Health is set to 100 so the first item's heal of 80 can be measured.
        player.health = 100;
        openCrateAndTake(300, 150);
        assertEquals("heal", 180, player.health);
        openCrateAndTake(420, 190);
        assertTrue(GameCanvas.showPickup);
        // The second crate's item, prop 2, goes into slot 1 and shows the pickup label.
        assertEquals(2, player.inventory[1]);
        assertTrue("Book label", hasColour(frame(), 0, 100, 240, 100, 63721));
        long score = player.totalScore;
        openCrateAndTake(780, 150);
        // The third crate's item scores 500.
        assertEquals(score + 500, player.totalScore);
        openCrateAndTake(900, 190);
        // The fourth gives prop 6 in slot 2, with 9 rounds waiting in pendingAmmo.
        assertEquals(6, player.inventory[2]);
        assertEquals(9, GameCanvas.pendingAmmo);
        // Using prop 6 arms the player with those 9 rounds.
        GameCanvas.useProp(6);
        assertTrue(player.weaponActive);
        assertEquals(9, player.ammo);
        tap(FIRE);
        frame();
        Panel shot = GameCanvas.playerShots[0];
        // Each shot is fired as kind 36 and costs one round.
        assertEquals("a shot flies", 36, shot.kind);
        assertEquals(8, player.ammo);
        int x = shot.posX;
        frame();
        // A shot flies 15 pixels a frame.
        assertEquals(x + 15, shot.posX);
        // Fires until the ammo runs out, capped at 200 taps.
        for (int i = 0; i < 200 && player.weaponActive; i++) {
            tap(FIRE);
            frame();
        }
        assertFalse("the ammo runs out", player.weaponActive);
    }

    @Test
    public void propRingStepsSlotsAndHashUsesAPowerUpWhoseBarEndsIt() throws InterruptedException {
        toStage1();
        // Prop 3 goes into slot 1 and prop 2 into slot 2.
        GameCanvas.initInventory();
        Actor player = GameCanvas.player;
        GameCanvas.addProp(3);
        GameCanvas.addProp(2);
        // The first 0 opens the ring on slot 0, and the second steps to slot 1.
        tap('0');
        assertTrue(GameCanvas.inventoryOpen);
        assertEquals(0, GameCanvas.cursor);
        tap('0');
        assertEquals(1, GameCanvas.cursor);
        // Hash uses the selected prop 3; prop 2 then moves up into slot 1.
        tap('#');
        assertTrue("prop 3 promotes attack", GameCanvas.attackUp);
        assertEquals(2, player.inventory[1]);
        // The ring closes by itself within 20 frames.
        frames(20);
        assertFalse(GameCanvas.inventoryOpen);
        assertEquals(pixel(Assets.hudImages[1], 50, 0), pixel(screen, 0, 275));
        // The power-up bar starts at this width and grows over the effect.
        int width = GameCanvas.promoteWidth;
        frames(30);
        assertTrue("the bar fills", GameCanvas.promoteWidth > width);
        // About 350 frames in all end the effect.
        frames(320);
        assertFalse("the effect ends", GameCanvas.attackUp);
    }

    @Test
    public void stageObjectsTrapAmbushPillarsBombRunnersCrusherAndHazardDoWhatTheirCodeSays() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        GameCanvas.generatorSpawnIndex = 100;
        // Kind 32, the trap, is met by x 200.
        walkTo(200);
        StageScreen trap = object(32);
        // An enemy placed 10 pixels into the trap sets it off on the next frame.
        Enemy enemy = GameCanvas.spawnEnemy(0, 0, trap.posX + 10, trap.posY, 0);
        frame();
        assertEquals("the trap hits the enemy and goes", -1, trap.state);
        assertEquals(4, enemy.state);
        // The trap's hit leaves a spark in the first extra-effect slot.
        assertTrue(GameCanvas.extraEffects[0].state != -1);
        enemy.state = -1;
        // Reaching x 400 starts the ambush, which holds the fence.
        walkTo(400);
        assertTrue("the ambush holds the fence", StageScreen.inSequence);
        walkTo(420);
        frames(30);
        // By x 420, after 30 frames, three enemies with behavior 7 are out and the sequence has
        // ended.
        assertEquals(3, GameCanvas.enemyCount);
        assertEquals(7, GameCanvas.enemies[0].behavior);
        assertFalse(StageScreen.inSequence);
        clearEnemies();
        player.posY = 150;
        // Walks on in 5-pixel steps until a pillar, kind 34, appears.
        while (object(34) == null) {
            walkTo(player.posX + 5);
        }
        StageScreen pillar = object(34);
        // Standing 5 pixels left of the pillar, the player is hit within 6 frames.
        player.posX = pillar.posX - 5;
        int health = player.health;
        frames(6);
        assertEquals("a pillar rising under the player hurts", 5, player.state);
        assertTrue(player.health < health);
        player.posX = 490;
        player.posY = 175;
        // Waits out the knock-down and the blinking before health is measured again.
        while (player.state != 0 || player.blinking) {
            frame();
        }
        health = player.health;
        // Walks on until the hazard knocks the player down, state 5, for exactly 40.
        for (int i = 0; i < 100 && player.state != 5; i++) {
            walkTo(player.posX + 5);
        }
        assertEquals("the hazard knocks the player down", health - 40, player.health);
        player.posY = 200;
        walkTo(700);
        boolean shaking = false;
        // shakeIndex below the last offset means a shake is playing.
        for (int i = 0; i < 40 && !shaking; i++) {
            frame();
            shaking = GameCanvas.shakeIndex < GameCanvas.shakeOffsets.length - 1;
        }
        assertTrue("the bomb burst shakes the screen", shaking);
        assertNull("the bomb drop is used up", object(35));
        // Walks on until the runners' object, kind 37, appears, then counts live behavior-8
        // enemies over 30 frames and keeps the highest count.
        while (object(37) == null) {
            walkTo(player.posX + 5);
        }
        int runners = 0;
        for (int f = 0; f < 30; f++) {
            frame();
            int count = 0;
            for (int i = 0; i < GameCanvas.enemies.length; i++) {
                count += GameCanvas.enemies[i].state != -1 && GameCanvas.enemies[i].behavior == 8 ? 1 : 0;
            }
            runners = Math.max(runners, count);
        }
        assertEquals("runners cross the view", 3, runners);
        clearEnemies();
        walkTo(930);
        StageScreen crusher = object(38);
        // The crusher's depth is tracked over 40 frames; a swing of over 40 shows both moves.
        int low = crusher.depth, high = crusher.depth;
        for (int i = 0; i < 40; i++) {
            frame();
            low = Math.min(low, crusher.depth);
            high = Math.max(high, crusher.depth);
        }
        assertTrue("the crusher extends and retracts", high - low > 40);
    }

    @Test
    public void chargePadLetsSevenChargeAndReleaseABomb() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        GameCanvas.generatorSpawnIndex = 100;
        // The object cursor starts at record 5, which leads to the charge pad, kind 39.
        GameCanvas.objectSpawnIndex = 5;
        walkTo(900);
        frames(3);
        StageScreen pad = object(39);
        player.posX = pad.posX;
        // Standing 5 pixels below the pad's y puts the player on it.
        player.posY = pad.posY + 5;
        frames(3);
        assertTrue(player.onChargePad);
        // Two frames of 7 on the pad start charging, state 8.
        hold('7', 2);
        assertEquals("charging", 8, player.state);
        frames(10);
        assertTrue(Actor.charged);
        // Charging removes the pad, so no kind 39 object is live until the bomb is released.
        assertNull("charging used the pad up", object(39));
        frames(8);
        hold('7', 2);
        // The released bomb is again kind 39, dropped at the player's x.
        StageScreen bomb = object(39);
        assertNotNull("a charged 7 releases a bomb", bomb);
        assertEquals(player.posX, bomb.posX);
        assertFalse(Actor.charged);
    }

    @Test
    public void theSecondWeaponsShotEndsAtTheEdgeOfTheView() throws InterruptedException {
        toStage1();
        GameCanvas.generatorSpawnIndex = 100;
        // Nine rounds wait before prop 7 is used, so the second weapon is armed.
        GameCanvas.pendingAmmo = 9;
        GameCanvas.useProp(7);
        frames(2);
        tap(FIRE);
        frame();
        Panel shot = GameCanvas.playerShots[0];
        // The second weapon fires kind 35.
        assertEquals(35, shot.kind);
        frames(20);
        // Within 20 frames the shot has passed the view's edge and its slot is free.
        assertEquals("gone past the view", -1, shot.state);
    }

    @Test
    public void aChargedPlayerKnockedDownDropsTheBombAndKeepsItsSlot() throws InterruptedException {
        toStage1();
        Actor player = GameCanvas.player;
        GameCanvas.generatorSpawnIndex = 100;
        GameCanvas.objectSpawnIndex = 100;
        // The player is charged before the hit.
        Actor.charged = true;
        // The hit array starts with 10 damage, and hitPlayer returns true because the hit landed.
        assertTrue(GameCanvas.hitPlayer(player.getBox(), new int[] { 10, 0, 0, 1 }, true));
        frame();
        StageScreen bomb = object(39);
        assertNotNull("the charge drops as a bomb", bomb);
        // The bomb takes the stage object slot the player holds in objIndex.
        assertSame(bomb, GameCanvas.stageObjects[player.objIndex]);
    }

    /**
     * Holds a key for some frames: the charge counters match only on every other frame.
     */
    static void hold(int keyCode, int count) {
        // Presses the key count times, then releases it once.
        for (int i = 0; i < count; i++) {
            press(keyCode);
        }
        canvas.keyReleased(keyCode);
    }

    /**
     * Returns the first live object of that kind, by slot order, or null if none is live.
     */
    static StageScreen object(int kind) {
        for (int i = 0; i < GameCanvas.stageObjects.length; i++) {
            if (GameCanvas.stageObjects[i].state != -1 && GameCanvas.stageObjects[i].kind == kind) {
                return GameCanvas.stageObjects[i];
            }
        }
        return null;
    }

    static void clearEnemies() {
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            GameCanvas.enemies[i].state = -1;
        }
        // One frame lets the game register the freed slots.
        frame();
    }

    /**
     * Stands left of a crate facing it, strikes to break it, then strikes at the item to take it.
     */
    static void openCrateAndTake(int x, int y) {
        // Walks to 60 pixels short of the crate, then stands 10 pixels left of it, facing right.
        walkTo(x - 60);
        Actor player = GameCanvas.player;
        player.posX = x - 10;
        player.posY = y;
        player.facing = 1;
        frames(2);
        tap(FIRE);
        // Breaking the crate leaves a spark in the first pickup-effect slot.
        assertTrue("a spark where the crate broke", GameCanvas.pickupEffects[0].state != -1);
        frames(8);
        tap(FIRE);
        // The second strike takes the item, state 15.
        assertEquals("picking up", 15, player.state);
        frames(8);
    }

    /**
     * Holds right until the player reaches x, reading through the dialog on the way.
     */
    static void walkTo(int x) {
        // Capped at 400 steps; right is pressed each step, and playOn keeps play going through the
        // dialog.
        for (int i = 0; i < 400 && GameCanvas.player.posX < x; i++) {
            canvas.keyPressed(RIGHT);
            playOn();
        }
        canvas.keyReleased(RIGHT);
        // Fails if the cap came before x was reached.
        assertTrue(GameCanvas.player.posX >= x);
    }

    static boolean hasColour(javax.microedition.lcdui.Image image, int x, int y, int width, int height, int colour) {
        int[] rgb = region(image, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            // Only the red, green and blue bits are compared, with alpha ignored; the first match
            // returns true, and an empty region returns false.
            if ((rgb[i] & 0xffffff) == colour) {
                return true;
            }
        }
        return false;
    }
}
