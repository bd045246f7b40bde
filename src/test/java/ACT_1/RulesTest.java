/*
 * Calls game routines directly, not through keys, to pin down the rules they keep: inventory, map
 * sections, time bonus, camera fence, hits, drawing, text splitting, sparks, enemy recovery,
 * spawners, the script path and player movement. The class boots once into stage 1 so assets and
 * object pools are loaded. Tests share that one game, so a test that overwrites shared statics
 * puts them back when it ends: camera, pool slots, Assets images, decoration ids and generator
 * rows. Drawing tests paint onto fresh Images and read pixels back through GameDriver.pixel.
 */
package ACT_1;

import static ACT_1.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game rests on: inventory, map sections, result bonus, camera fence, hits, drawing,
 * text, sparks and enemy deaths.
 */
public class RulesTest {
    /**
     * Stage 1 is loaded once so that pools, map data and images exist for every test.
     */
    @BeforeClass
    public static void boot() throws InterruptedException {
        toStage1();
    }

    @Test
    public void addPropFillsFromSlotOneAndDropsTheOldestWhenFullAndSlotZeroIsNeverRemoved() {
        // After initInventory slot 0 holds -1, and addProp returns -1 while there is room.
        GameCanvas.initInventory();
        byte[] slots = GameCanvas.player.inventory;
        // Ids 2 to 8 fill slots 1 to 7 in order.
        for (int id = 2; id <= 8; id++) {
            assertEquals(-1, GameCanvas.addProp(id));
        }
        assertEquals(-1, slots[0]);
        // With all slots full, the oldest prop (2 in slot 1) drops out, the rest shift down one,
        // and 4 goes into slot 7; the call returns 2, the id that fell out.
        assertEquals(2, GameCanvas.addProp(4));
        assertArrayEquals(new byte[] { -1, 3, 4, 5, 6, 7, 8, 4 }, slots);
        // Cursor 0 selects slot 0, and removing it leaves the array unchanged.
        GameCanvas.cursor = 0;
        GameCanvas.removeSelectedProp();
        assertArrayEquals("slot 0 is never removed", new byte[] { -1, 3, 4, 5, 6, 7, 8, 4 }, slots);
    }

    @Test
    public void findSectionGivesTheLastSectionStartingAtOrBeforeThePosition() {
        // starts has one entry more than sections, so section i covers starts[i] up to, but not
        // including, starts[i+1].
        byte[] sections = { 0, 1, 0 };
        byte[] starts = { 0, 20, 45, 60 };
        assertEquals(0, GameCanvas.findSection(0, sections, starts));
        // 30 lies in [20, 45), giving index 1; the result is an index, since 2 is returned below
        // while sections[2] is 0.
        assertEquals(1, GameCanvas.findSection(30, sections, starts));
        assertEquals(2, GameCanvas.findSection(45, sections, starts));
        assertEquals(2, GameCanvas.findSection(59, sections, starts));
        // 60 is the last start, which ends the covered range, so the lookup falls back to 0.
        assertEquals("past the end", 0, GameCanvas.findSection(60, sections, starts));
    }

    @Test
    public void timeBonusCountsSecondsUsedAndTheBonusStatIsCheckedInTheOrder120() {
        // Both pairs fit seconds used = 120 - (minutes * 60 + seconds): 120 - 120 = 0, and 120 -
        // 20 = 100.
        GameCanvas.timerMinutes = 1;
        GameCanvas.timerSeconds = 60;
        assertEquals(0, GameCanvas.getTimeUsed());
        GameCanvas.timerMinutes = 0;
        GameCanvas.timerSeconds = 20;
        assertEquals(100, GameCanvas.getTimeUsed());
        short[] table = Assets.bonusTable;
        int[] stats = GameCanvas.stats;
        // All three stats sit one above their bonus table entries.
        stats[0] = table[0] + 1;
        stats[1] = table[1] + 1;
        stats[2] = table[2] + 1;
        // With all three qualifying, stat 1 is picked first; lowering it to its entry moves the
        // pick to 2, then to 0, then to -1. A stat only counts above its entry, not at it.
        assertEquals(1, GameCanvas.pickBonusStat());
        stats[1] = table[1];
        assertEquals(2, GameCanvas.pickBonusStat());
        stats[2] = table[2];
        assertEquals(0, GameCanvas.pickBonusStat());
        stats[0] = table[0];
        assertEquals(-1, GameCanvas.pickBonusStat());
    }

    @Test
    public void theLeftFenceTrailsTheCameraByAHundredAndThePlayerStaysInsideItAndTheLane() {
        // The camera starts at x 300 with no enemies, and the player is far to the right, facing
        // right.
        GameCanvas.cameraX = 300;
        GameCanvas.cameraMinX = 0;
        GameCanvas.enemyCount = 0;
        GameCanvas.player.posX = 800;
        GameCanvas.player.facing = 1;
        GameCanvas.updateCamera(10);
        // The fence ends at 200, a hundred below the camera's starting x.
        assertEquals(200, GameCanvas.cameraMinX);
        // Even ten pixels right of the fence counts as outside.
        assertFalse("outside the fence", GameCanvas.isInsideBounds(GameCanvas.cameraMinX + 10, 170));
        assertFalse("above the lane", GameCanvas.isInsideBounds(400, Sprite.minY() - 1));
        // Sprite.maxY itself is inside the lane, while one row above Sprite.minY is not.
        assertTrue(GameCanvas.isInsideBounds(400, Sprite.maxY()));
    }

    @Test
    public void aHitTakesBaseAndBonusLessPowerStunsTurnsAndPushesAway() {
        Enemy enemy = new Enemy();
        // The enemy stands at x 100, y 170 with 60 health; the fifth-from-last stat, 5, is what
        // the hit loses.
        enemy.init(0, 100, 0, 170, 0, 0);
        enemy.setStats(0, 1, 60, 60, 0, 0, 0, 0, 5, 0, 0);
        // The hit array gives 20 base, 11 stun frames and a 3 bonus, so health ends at 60 - (20 +
        // 3 - 5) = 42.
        enemy.applyHit(new int[] { 20, 11, 3, 0 }, 4);
        assertEquals(60 - (20 + 3 - 5), enemy.health);
        assertEquals(4, enemy.state);
        assertEquals("faces the attacker on its right", 1, enemy.facing);
        // moveDelta(2) yields a push of -4 in x.
        enemy.moveDelta(2);
        assertEquals("pushed toward -x", -4, enemy.moveDx);
        assertEquals(11, enemy.hurtTimer);
        assertFalse("knocked down it cannot be hit", knockedDown(enemy).isAlive());
        // A box is an x, y, width, height offset from the sprite's position.
        int[] box = { 0, -12, 30, 14 };
        enemy.facing = 1;
        // Facing right, x = 100 + 0 and y = 170 - 12 = 158.
        assertArrayEquals(new int[] { 100, 158, 30, 14 }, enemy.hitBox(box));
        enemy.facing = 0;
        // Facing left, the box is mirrored about x: 100 - 0 - 30 = 70.
        assertArrayEquals("mirrored when facing left", new int[] { 70, 158, 30, 14 }, enemy.hitBox(box));
        // These boxes share one pixel at (9, 9); in the next pair, x 10 only touches the first
        // box's right edge, so that edge is exclusive.
        assertTrue(Sprite.intersects(new int[] { 0, 0, 10, 10 }, new int[] { 9, 9, 5, 5 }));
        assertFalse("touching edges do not overlap", Sprite.intersects(new int[] { 0, 0, 10, 10 }, new int[] { 10, 0, 5, 5 }));
    }

    /**
     * Returns the same sprite after startDeath(0, 30), so the knocked-down check fits in one
     * assert.
     */
    static Sprite knockedDown(Sprite sprite) {
        sprite.startDeath(0, 30);
        return sprite;
    }

    @Test
    public void drawRegionMirrorsAndFlips() {
        // A 4 by 2 sheet with red at (0, 0) only, so each transform shows where that corner lands.
        Image sheet = Image.createImage(4, 2);
        Graphics g = sheet.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 1, 1);
        Image target = Image.createImage(20, 20);
        Graphics t = target.getGraphics();
        Assets.drawRegion(t, 0, 0, 4, 2, 0, 0, 0, sheet);
        assertEquals(0xff0000, pixel(target, 0, 0));
        // Transform 1 mirrors horizontally: the corner moves to x 10 + 3 = 13.
        Assets.drawRegion(t, 0, 0, 4, 2, 10, 0, 1, sheet);
        assertEquals("mirrored", 0xff0000, pixel(target, 13, 0));
        // Transform 2 flips vertically: the corner moves to y 10 + 1 = 11.
        Assets.drawRegion(t, 0, 0, 4, 2, 0, 10, 2, sheet);
        assertEquals("flipped", 0xff0000, pixel(target, 0, 11));
        // Transform 3 does both, which puts the corner at (13, 11).
        Assets.drawRegion(t, 0, 0, 4, 2, 10, 10, 3, sheet);
        assertEquals("both", 0xff0000, pixel(target, 13, 11));
    }

    @Test
    public void aHazardShowsTheNextFrameOfItsSequenceEachTimeItIsDrawnAndStartsAgainAfterTheLast() {
        // Four 28 by 23 blocks of distinct colours stand in for a hazard's four frames, so each
        // frame can be told apart by colour.
        int[] colours = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 };
        Image sheet = Image.createImage(112, 23);
        Graphics s = sheet.getGraphics();
        for (int i = 0; i < colours.length; i++) {
            s.setColor(colours[i]);
            s.fillRect(i * 28, 0, 28, 23);
        }
        Image shipped = Assets.image;
        // The shared sheet is swapped out and restored after the loop.
        Assets.image = sheet;
        GameCanvas.initHazard(0, 0, 0);
        Panel hazard = GameCanvas.hazards[0];
        // Placing the hazard 100 past the camera puts it at screen x 100.
        hazard.posX = GameCanvas.cameraX + 100;
        Image target = Image.createImage(240, 320);
        for (int i = 0; i < 6; i++) {
            hazard.paint(target.getGraphics());
            // Six paints cover the wrap: frames 0, 1, 2, 3, 0, 1.
            assertEquals("frame " + i, colours[i % 4], pixel(target, 100, hazard.posY - 10));
        }
        Assets.image = shipped;
        // Frees the hazard slot for later tests.
        hazard.state = -1;
    }

    @Test
    public void theSkyStripExposedByACameraMovingLeftAcrossTheEdgeOfTheSkyPictureIsDrawnWhole() {
        // The previous camera x sits 4 past the sky picture's width; moving left by 10 exposes a
        // 10-pixel strip at the view's left edge.
        GameCanvas.prevCameraX = Assets.skyImage.getWidth() + 4;
        GameCanvas.cameraX = GameCanvas.prevCameraX - 10;
        Image target = Image.createImage(240, 320);
        GameCanvas.drawSkyImage(target.getGraphics());
        for (int x = 0; x < 10; x++) {
            // Every column of that strip, on the row given by skyInfo[21], must match the
            // picture's first pixel.
            assertEquals("x " + x, pixel(Assets.skyImage, 0, 0), pixel(target, x, Assets.skyInfo[21]));
        }
    }

    @Test
    public void splitLinesDropsCarriageReturnsAndAFinalNewline() {
        // Carriage returns are removed and an empty line in the middle is kept, but the final
        // newline adds no empty last element.
        assertArrayEquals(new String[] { "a", "", "b" }, Assets.splitLines("a\r\n\nb\n"));
        assertArrayEquals(new String[] { "one" }, Assets.splitLines("one"));
    }

    @Test
    public void sparksPlayTheirAnimationAndFreeTheirSlot() {
        Effects[] pool = GameCanvas.extraEffects;
        // Freeing every slot makes the next spawn land in slot 0.
        for (int i = 0; i < pool.length; i++) {
            pool[i].state = -1;
        }
        Effects spark = Effects.spawn((byte) 1, 100, -10, 170, 1, pool);
        assertSame(pool[0], spark);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Each draw advances one frame; the spark stays live through all but the last frame of its
        // animation.
        for (int i = 0; i < Assets.frames[4][1].length - 1; i++) {
            spark.draw(g);
            assertEquals(1, spark.state);
        }
        // The draw of the last frame frees the slot.
        spark.draw(g);
        assertEquals(-1, spark.state);
        // One spawn per slot fills the pool, so the next spawn returns null.
        for (int i = 0; i < pool.length; i++) {
            Effects.spawn((byte) 3, 0, 0, 0, 0, pool);
        }
        assertNull("a full pool takes no spark", Effects.spawn((byte) 3, 0, 0, 0, 1, pool));
    }

    @Test
    public void anEnemyKnockedDownWithHealthLeftGetsUp() {
        // Spawned 200 to the right of the camera, so it is in view.
        Enemy enemy = GameCanvas.spawnEnemy(0, 0, GameCanvas.cameraX + 200, 170, 0);
        enemy.startDeath(5, 3);
        // The 60-update cap keeps an enemy that never rises from hanging the test.
        for (int i = 0; i < 60 && enemy.state == 5; i++) {
            enemy.update();
        }
        assertEquals("gets up", 0, enemy.state);
        assertEquals(0, enemy.depth);
        // Frees the slot for later tests.
        enemy.state = -1;
    }

    @Test(timeout = 20000)
    public void spawnersLeaveARecordInRangeForALaterFrameWhileTheirPoolIsFullAndSkipAnUnknownObjectType() {
        // Column 0 of a generator row is -1 when the row is free, so setting it to 0 marks every
        // row as taken, just as state 0 marks every pool slot as busy.
        GameCanvas.cameraX = 950;
        GameCanvas.enemyCount = 0;
        Sprite[][] pools = { GameCanvas.props, GameCanvas.stageObjects, GameCanvas.triggers };
        for (int p = 0; p < pools.length; p++) {
            for (int i = 0; i < pools[p].length; i++) {
                pools[p][i].state = 0;
            }
        }
        for (int i = 0; i < GameCanvas.generators.length; i++) {
            GameCanvas.generators[i][0] = 0;
        }
        GameCanvas.propSpawnIndex = 0;
        GameCanvas.objectSpawnIndex = 0;
        GameCanvas.triggerSpawnIndex = 0;
        GameCanvas.generatorSpawnIndex = 0;
        // Each spawner starts from record 0, with its pool full.
        GameCanvas.spawnProps();
        GameCanvas.spawnStageObjects();
        GameCanvas.spawnTriggers();
        GameCanvas.spawnFromGenerators();
        // With no free slot, no spawn index moves, so each record is tried again on a later frame.
        assertEquals(0, GameCanvas.propSpawnIndex);
        assertEquals(0, GameCanvas.objectSpawnIndex);
        assertEquals(0, GameCanvas.triggerSpawnIndex);
        assertEquals(0, GameCanvas.generatorSpawnIndex);
        // Type 33 has no handling, so even with the pool full the spawner moves past it to index
        // 1; the record is set back to 32 right after the call.
        Assets.objectData[0][3] = 33;
        GameCanvas.spawnStageObjects();
        Assets.objectData[0][3] = 32;
        assertEquals("a type with no case is skipped", 1, GameCanvas.objectSpawnIndex);
        // Frees every slot and row, and resets the camera for later tests.
        for (int p = 0; p < pools.length; p++) {
            for (int i = 0; i < pools[p].length; i++) {
                pools[p][i].state = -1;
            }
        }
        for (int i = 0; i < GameCanvas.generators.length; i++) {
            GameCanvas.generators[i][0] = -1;
        }
        GameCanvas.cameraX = 0;
    }

    @Test
    public void aGeneratorRowFreedAfterItsUnitWasLeftBehindStartsTheNextRecordWithItsFirstUnit() {
        // All enemy slots are freed so the generator's unit has room.
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            GameCanvas.enemies[i].state = -1;
        }
        GameCanvas.enemyCount = 0;
        // Column 4 of a row holds the enemy slot of its current unit.
        int row = GameCanvas.initGenerator(1);
        GameCanvas.updateGenerator(row);
        // Putting the player 300 past that unit leaves it behind, and the next update frees the
        // row.
        GameCanvas.player.posX = GameCanvas.enemies[GameCanvas.generators[row][4]].posX + 300;
        GameCanvas.updateGenerator(row);
        assertEquals("left behind, the row is freed", -1, GameCanvas.generators[row][0]);
        // The freed row is the one reused for record 2.
        assertEquals(row, GameCanvas.initGenerator(2));
        GameCanvas.updateGenerator(row);
        Enemy unit = GameCanvas.enemies[GameCanvas.generators[row][4]];
        assertTrue(unit.state != -1);
        // Generator records are 14 values long, and value 2 of a record is its unit's x.
        assertEquals(Assets.generatorData[2 * 14 + 2], unit.posX);
        unit.state = -1;
        GameCanvas.generators[row][0] = -1;
    }

    @Test
    public void aDecorationWithANegativeIdIsDrawnMirrored() {
        // The left half of the sheet is red and the right half green, so a mirrored draw puts
        // green on the left.
        Image sheet = Image.createImage(40, 20);
        Graphics s = sheet.getGraphics();
        s.setColor(0xff0000);
        s.fillRect(0, 0, 20, 20);
        s.setColor(0x00ff00);
        s.fillRect(20, 0, 20, 20);
        Image shipped = Assets.decorImages[0];
        Assets.decorImages[0] = sheet;
        Assets.decorIds[0][0] = -1;
        GameCanvas.cameraX = 0;
        Image target = Image.createImage(240, 320);
        GameCanvas.drawDecorations(target.getGraphics());
        // The id and image are put back before the asserts, so a failed assert cannot leave them
        // changed.
        Assets.decorIds[0][0] = 1;
        Assets.decorImages[0] = shipped;
        int x = Assets.decorX[0][0], bottom = Assets.decorY[0][0];
        // The picture is drawn with its bottom at decorY: green at its bottom-left and red at its
        // top-right show the mirror.
        assertEquals(0x00ff00, pixel(target, x + 1, bottom - 1));
        assertEquals(0xff0000, pixel(target, x + 39, bottom - 20));
    }

    @Test
    public void theScriptPathEndsAfterItsStatesInsteadOfReadingItsDirectionsAsStates() {
        Actor player = GameCanvas.player;
        // The path is restarted from its first entry, with the player idle and no hits counted.
        GameCanvas.scriptPos = 0;
        player.setAction(0);
        player.hitCount = 0;
        // Forcing frameNum to the frame count ends each animation at once; the loop stops after 40
        // steps or once scriptPos passes a third of the script.
        for (int i = 0; i < 40 && GameCanvas.scriptPos <= Assets.script.length / 3; i++) {
            player.frameNum = Assets.frames[player.animSet][player.state].length;
            player.moveAlongPath();
        }
        assertEquals(-1, player.state);
        // Sets the player back to idle for later tests.
        player.setAction(0);
    }

    @Test
    public void inState16ADirectionMovesThePlayerOnlyWhereThePlayfieldAllows() {
        Actor player = GameCanvas.player;
        // The playfield spans x 0 to 240 here.
        GameCanvas.cameraMinX = 0;
        GameCanvas.cameraMaxX = 240;
        player.posX = 100;
        player.posY = 170;
        player.state = 16;
        // Event 6 in state 16 moves the player 10 to the right, from 100 to 110.
        player.handleEvent(6);
        assertEquals(110, player.posX);
        player.posX = 220;
        // From 220, the same step would reach 230, which the bounds refuse, so the player stays
        // put.
        player.handleEvent(6);
        assertEquals("not past the right bound", 220, player.posX);
        player.setAction(0);
    }
}
