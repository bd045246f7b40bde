/*
 * Runs several kinds of stage objects from one class, choosing behaviour in update and paint by
 * the inherited kind and state. Kinds 35, 32, 34, 36, 37, 38 and 39 each have their own update
 * branch, and each branch works on its own share of the counters and flags below. Kinds 32, 34 and
 * 39 draw through the frame tables here: getTypes returns a sequence, getAnchors a sprite row and
 * getFrameRects a source rectangle. setState resets the per-state timers. In kind 39, update reads
 * flash counters that only paint advances, so those objects need both calls every tick.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageScreen extends Sprite {

    /**
     * Kind 34 decrements this every update and clamps it at 0. The first tick that reaches 0 sets
     * overlayVisible.
     */
    int countdown;
    /**
     * Step counter that kind 35 uses for its open sequence and kind 34 uses as a 0 to 16 cycle
     * once its overlay shows.
     */
    int stepCount;
    boolean overlayVisible = false;

    boolean triggered = false;
    int eventTimer = 0;
    int sequenceIndex = 0;
    int levelIndex = 0;
    /**
     * Static, so it is shared by every instance: any kind 36 object sets it on each tick of its
     * run and clears it when the run ends.
     */
    static boolean inSequence = false;

    int frameCounter = 0;
    int animSet = 0;

    /**
     * Source rectangles packed four shorts each, 18 in all, which getFrameRects reads by a
     * one-based index.
     */
    static final short[] frameData = new short[]{
        0, 0, 22, 101, 22, 0, 16, 98, 38, 0, 15, 75, 57, 2, 21, 9, 53, 13, 26, 88, 79, 42, 24, 59, 79, 7, 21, 35, 0, 0, 57, 20, 57, 0, 61, 20, 118, 0, 55, 20, 173, 0, 47, 20, 221, 0, 47, 20, 0, 0, 29, 15, 29, 0, 29, 15, 0, 0, 48, 37, 120, 38, 21, 30, 192, 18, 6, 22, 157, 53, 13, 7
    };

    /**
     * Rows are groups of four shorts, and rows 4 to 15 hold two or four groups.
     */
    static final short[][] spriteData = new short[][]{
        {1, 4, -11, -9}, // 0
        {1, 7, -11, -35}, // 1
        {1, 6, -12, -59}, // 2
        {1, 5, -14, -88}, // 3
        {1, 1, -14, -116, 1, 4, -11, -9}, // 4
        {1, 2, -9, -117, 1, 4, -11, -9}, // 5
        {1, 3, -9, -115, 1, 4, -11, -9}, // 6
        {1, 8, -28, -11}, // 7
        {1, 8, -28, -11, 1, 9, -30, -11}, // 8
        {1, 8, -28, -11, 1, 10, -27, -11}, // 9
        {1, 8, -28, -11, 1, 11, -23, -11}, // 10
        {1, 11, -23, -9}, // 11
        {1, 12, -23, -9}, // 12
        {1, 13, -16, -9}, // 13
        {1, 12, -16, -9}, // 14
        {1, 15, -25, -37, 1, 16, 23, -50, 1, 17, -31, -34, 1, 18, 10, -44}, // 15
    };

    /**
     * Every value here lies from 0 to 15, the row range of spriteData.
     */
    static final byte[][] frameSequences = new byte[][]{
        {0, 1, 2, 3, 4, 5, 6}, // 0
        {7, 7, 8, 8, 9, 9, 10, 10}, // 1
        {11, 12}, // 2
        {13, 13, 14, 14}, // 3
        {15}, // 4
    };

    StageScreen() {
    }

    /**
     * Kind 32 always ends in state 3, whatever state is asked for. Every kind then has its overlay
     * hidden and both timers cleared.
     */
    void setState(int state) {
        this.state = state;

        switch (kind) {
            case 32:
                this.state = 3;
                break;
            default:
                break;

        }

        overlayVisible = false;
        timer = 0;
        eventTimer = 0;

    }

    static final byte MODE_IDLE = 0;
    static final byte MODE_ONE = 1;
    static final byte MODE_TWO = 2;
    static final byte MODE_THREE = 3;
    static final byte MODE_FIVE = 5;
    static final byte MODE_FOUR = 4;

    /**
     * Returns a fresh six-int array, so callers may keep or change it. The last three values come
     * from Assets.statTable at this object's kind.
     */
    int[] packState() {
        // Order: posX, depth, posY, then the screen's three statTable values.
        return new int[]{
            posX, depth, posY,
            Assets.statTable[kind][0],
            Assets.statTable[kind][1],
            Assets.statTable[kind][2]
        };
    }

    /**
     * Frame counters for the two flash modes of kind 39. Only paint increments them, and update
     * resets them.
     */
    int flashTicksB = 0;
    int flashTicksA = 0;

    void update() {
        switch (kind) {

            case 35:
                int chestBox[];
                switch (state) {
                    case 1:
                        // In state 1 the object waits until the player box overlaps the tall
                        // select box. Since stepCount starts at 0 and is cleared before each
                        // switch, the first overlapping tick moves it to action 2.
                        chestBox = getSelectBox();
                        if (Sprite.intersects(chestBox, GameCanvas.player.getBox())) {
                            stepCount++;
                            if (stepCount > 0) {
                                stepCount = 0;
                                setAction(2);
                                timer = 0;
                            }

                        }
                        return;
                    case 2:
                        // In action 2, tick 1 spawns one particle 150 above the object when a free
                        // slot exists. Tick 2 moves to nextState, so the branch runs for two
                        // ticks.
                        stepCount++;

                        if (stepCount == 1) {
                            int idx = GameCanvas.findFreeIndex(GameCanvas.particles);
                            if (idx != -1) {
                                GameCanvas.particles[idx].init(idx, posX, -150, posY, 34, 0);
                                GameCanvas.particles[idx].init(20, 30, 2, -1);
                            }

                        }
                        if (stepCount >= 2) {
                            setAction(nextState);
                        }
                        break;

                }

                break;

            case 32:
                // The object moves to nextState once posX drops below GameCanvas.SCREEN_HEIGHT,
                // even with no enemy hit.
                if (posX < GameCanvas.SCREEN_HEIGHT) {
                    setAction(nextState);
                }

                // setAction and the particle spawn run once for every enemy hit, so one tick can
                // call them several times.
                for (int i = 0; i < GameCanvas.enemies.length; i++) {
                    if (GameCanvas.enemies[i].isAlive()) {
                        if (Sprite.intersects(GameCanvas.enemies[i].getBox(), getTouchBox())) {
                            GameCanvas.enemies[i].applyHit(GameCanvas.player.attackDamage(4), 0);
                            setAction(nextState);
                            Effects.spawn(1, posX, -10, posY, 1, GameCanvas.extraEffects);
                        }
                    }
                }
                break;
            case 34:
                // Box four values wide, in the same form that Sprite.intersects takes elsewhere:
                // 15 left and 12 above the object, 20 by 15 in size.
                int touchBox[] = new int[]{
                    posX - 15, posY - 12, 20, 15
                };

                // only hurts during a short window of the animation
                if (timer > 2 && timer < 5) {
                    for (int i = 0; i < GameCanvas.enemies.length; i++) {
                        if (GameCanvas.enemies[i].isAlive()) {
                            if (Sprite.intersects(GameCanvas.enemies[i].getBox(), touchBox)) {
                                GameCanvas.enemies[i].applyHit(GameCanvas.player.attackDamage(4), 0);
                                GameCanvas.enemies[i].setAction(5);

                            }
                        }
                    }
                    // The player is skipped while dead, in state 13 or blinking. The last value
                    // passed to hitPlayer is 0 when facing is 1 and 1 otherwise.
                    if (GameCanvas.player.isAlive() && GameCanvas.player.state != 13 && !GameCanvas.player.blinking) {
                        if (Sprite.intersects(GameCanvas.player.getBox(), touchBox)) {
                            GameCanvas.hitPlayer(touchBox, new int[]{20, 11, 0, (GameCanvas.player.facing == 1 ? 0 : 1)}, true);
                        }
                    }
                }
                countdown--;
                if (countdown <= 0) {
                    countdown = 0;
                    overlayVisible = true;
                }
                // The post-increment tests the old value: when it is 16 the counter resets, so it
                // steps through 0 to 16, which is 17 values per cycle.
                if (overlayVisible && stepCount++ >= 16) {
                    stepCount = 0;
                }


                break;
            case 36:
                // currentLevel and inSequence are written on every tick while this object updates,
                // not only once.
                GameCanvas.currentLevel = levelIndex;

                inSequence = true;
                // triggered latches, so only the first overlap starts the run. Later overlaps
                // neither restart eventTimer nor move sequenceIndex.
                if (Sprite.intersects(GameCanvas.player.getBox(), getTriggerBox()) && !triggered) {
                    triggered = true;
                    eventTimer = 1;
                }

                if (triggered) {
                    // After the trigger, depth falls 3 per tick and holds at -95. From 0 it
                    // reaches the floor on tick 32, at -96 clamped to -95.
                    depth -= 3;
                    if (depth <= -95) {
                        depth = -95;
                    }
                }

                if (eventTimer != 0) {
                    // eventTimer starts at 1 and grows before the table check, so the first tick
                    // compared is 2. This is why entries at tick 2 still fire.
                    eventTimer++;

                    // each row of the table holds entries of 7 values: tick, x, y, facing, walk distance, y shift, step
                    for (int i = 0; i < eventTable[sequenceIndex].length / 7; i++) {
                        if (eventTimer == eventTable[sequenceIndex][i * 7]) {
                            // The spawn coordinates are placeholders: the next lines replace
                            // position, facing and the walk fields from the table entry.
                            Enemy fx = GameCanvas.spawnEnemy(0, 7, 381, 94, 0);
                            fx.posX = eventTable[sequenceIndex][i * 7 + 1];
                            fx.posY = eventTable[sequenceIndex][i * 7 + 2];
                            fx.facing = eventTable[sequenceIndex][i * 7 + 3];
                            fx.walkDistance = eventTable[sequenceIndex][i * 7 + 4];
                            fx.walkShiftY = eventTable[sequenceIndex][i * 7 + 5];
                            fx.walkStep = eventTable[sequenceIndex][i * 7 + 6];

                        }
                    }

                    // The run ends on the tick after the last entry's time. For row 0 the last
                    // entry is at 26, so state goes to -1 at eventTimer 27.
                    if (eventTimer > eventTable[sequenceIndex][eventTable[sequenceIndex].length - 7]) {
                        this.state = -1;
                        inSequence = false;

                    }

                }

                break;
            case 37:
                // Each animTable row holds triples of tick, side and y. Side 0 spawns at cameraX +
                // 10 facing 1, and any other side spawns at cameraX + 250 facing 0.
                for (int i = 0; i < Assets.animTable[animSet].length / 3; i++) {
                    if (Assets.animTable[animSet][i * 3] == frameCounter) {
                        int startX = Assets.animTable[animSet][i * 3 + 1] == 0
                                ? (GameCanvas.cameraX + 10)
                                : (GameCanvas.cameraX + 240 + 10);

                        Enemy zap = GameCanvas.spawnEnemy(0, 8, startX, Assets.animTable[animSet][i * 3 + 2], 0);
                        zap.facing = Assets.animTable[animSet][i * 3 + 1] == 0 ? 1 : 0;
                    }
                }

                frameCounter++;
                // frameCounter covers ticks 0 to 29 of the current animSet, so triples with ticks
                // outside that range never fire. On tick 30 the object ends with state -1.
                if (frameCounter >= 30) {
                    frameCounter = 0;
                    this.state = -1;
                }
                break;
            case 38:
                // Reuses the chestBox variable as a 63 by 22 box above posY.
                chestBox = new int[]{posX, posY - 22, 63, 22};

                // Example: posY 120 and specialObjectY -30 give |80 - 30| = 50, so the extend phase
                // lasts while slideCounter < 8 + 50/6 = 16.
                int offsetCap = Math.abs((200 - posY) - Math.abs(GameCanvas.specialObjectY));

                // Extend phase: depth climbs 6 per tick toward offsetCap. Once this test fails,
                // the retract phase lowers depth by 3 per tick toward specialObjectY.
                if (slideCounter < (8 + (offsetCap / 6))) {
                    if (depth < offsetCap) {
                        depth += 6;
                        // Damage applies only while the depth, after this step, is under 44 in
                        // size.
                        if (Math.abs(depth) < 44) {
                            for (int i = 0; i < GameCanvas.enemies.length; i++) {
                                if (GameCanvas.enemies[i].isAlive()) {
                                    if (Sprite.intersects(GameCanvas.enemies[i].getBox(), chestBox)) {
                                        GameCanvas.enemies[i].applyHit(GameCanvas.player.attackDamage(4), 0);
                                        GameCanvas.enemies[i].setAction(5);

                                    }
                                }
                            }
                            if (GameCanvas.player.isAlive() && GameCanvas.player.state != 13 && !GameCanvas.player.blinking) {
                                if (Sprite.intersects(GameCanvas.player.getBox(), chestBox)) {
                                    GameCanvas.hitPlayer(chestBox, new int[]{20, 11, 0, (GameCanvas.player.facing == 1 ? 0 : 1)}, true);
                                }
                            }
                        }
                    } else {

                        // The last 6-pixel step can overshoot, so the depth snaps to the cap.
                        depth = offsetCap;
                    }
                    // Tells paint to draw the black band only during the extend phase.
                    drawingBand = true;
                } else {
                    drawingBand = false;
                    if (depth > GameCanvas.specialObjectY) {
                        depth -= 3;

                    } else {
                        // The cycle restarts once the retract reaches specialObjectY. The increment
                        // below makes slideCounter 1, not 0.
                        slideCounter = 0;
                    }

                }
                slideCounter++;
                break;
            case 39:
                // Each flash ends once paint has counted more than 10 ticks, that is after its
                // 12th drawn tick. The object then goes to state -1 and the shared Enemy flag is
                // cleared.
                if (Enemy.flashingA) {
                    if (flashTicksA > 10) {
                        state = -1;
                        flashTicksA = 0;
                        Enemy.flashingA = false;
                    }
                }
                if (Enemy.flashingB) {
                    if (flashTicksB > 10) {
                        state = -1;
                        flashTicksB = 0;
                        Enemy.flashingB = false;
                    }
                }
                touchBox = new int[]{(posX - 20), posY - 1, 40, 8};
                // onChargePad is only updated while the player is alive. A dead player keeps the last
                // value. The pad stood on is the one that charging uses up.
                if (GameCanvas.player.isAlive()) {
                    if (Sprite.intersects(GameCanvas.player.getBox(), touchBox)) {
                        GameCanvas.player.onChargePad = true;
                        // Stores this object's index on the player so that the pad stood on can be
                        // found again later.
                        GameCanvas.player.objIndex = index;
                    } else {
                        GameCanvas.player.onChargePad = false;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Counts ticks within one extend and retract cycle of kind 38, and the extend phase reads it
     * to decide when to stop.
     */
    int slideCounter = 0;
    boolean drawingBand;

    /**
     * Box 70 wide and 200 tall, from 30 left of posX and 100 above posY.
     */
    int[] getSelectBox() {
        return new int[]{posX - 30, posY - 100, 70, 200};
    }

    int[] getTriggerBox() {
        // Box that starts 22 left of posX at posY and stretches 110 wide and 100 down.
        return new int[]{posX - 22, posY, 110, 100};
    }

    int[] getTouchBox() {
        return new int[]{posX - 10, posY - 7, 20, 12};
    }

    void paint(Graphics g) {

        switch (kind) {

            case 34:
                // Kind 34 draws nothing until its countdown has run out.
                if (overlayVisible) {

                    super.draw(g);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(255, 255, 0);
                }
                break;
            case 32:
                super.draw(g);

                break;
            case 38:

                if (drawingBand) {
                    // Black band 40 by 22, placed 10 right of posX and 15 above posY. Only its x
                    // is converted to screen space, and the y is used as is.
                    g.setColor(0);
                    g.setClip(0, 0, 240, 320);
                    int fillRect[] = new int[]{posX + 10, posY - 15, 40, 22};
                    g.fillRect(GameCanvas.toScreenX(fillRect[0]), fillRect[1], fillRect[2], fillRect[3]);

                }

                // Clipping from the object's screen x hides anything left of the object. The full
                // image is drawn with its bottom at posY + depth, and a 63 by 143 region of it is
                // drawn 324 pixels higher.
                g.setClip(GameCanvas.toScreenX(posX), 0, 240, 320);
                g.drawImage(Assets.image, GameCanvas.toScreenX(posX), posY + depth, Graphics.BOTTOM | Graphics.LEFT);
                Assets.drawRegion(g, 0, 0, 63, 143, GameCanvas.toScreenX(posX), posY + depth - 324, 0, Assets.image);

                break;

            case 39:
                // A flash draws only on even counts, so the object blinks on alternate painted
                // ticks. When both flags are set, flashingA wins, and flashingB does not advance
                // until A is cleared.
                if (Enemy.flashingA) {
                    if (flashTicksA % 2 == 0) {
                        super.draw(g);
                    }
                    flashTicksA++;
                } else if (Enemy.flashingB) {
                    if (flashTicksB % 2 == 0) {
                        super.draw(g);
                    }
                    flashTicksB++;
                } else {
                    super.draw(g);
                }
                break;
            default:
                break;
        }
    }

    /**
     * One row per sequenceIndex, using the seven-value layout read by kind 36. Rows 0, 1 and 3
     * fire at ticks 20, 22 and 26, and rows 2, 4 and 5 fire at ticks 2, 3 and 4.
     */
    short[][] eventTable = {
        {
            20, 689, 98, 0, 180, 0, 3,
            22, 689, 98, 0, 160, 0, 3,
            26, 689, 98, 0, 140, 0, 3}, // 0

        {
            20, 413, 98, 0, 180, 0, 3,
            22, 413, 98, 0, 160, 0, 3,
            26, 413, 98, 0, 140, 0, 3}, // 1

        {
            2, 883, 98, 0, 180, 0, 5,
            3, 883, 98, 0, 160, 0, 5,
            4, 883, 98, 0, 140, 0, 5
        }, // index 2
        {20, 433, 120, 0, 180, 0, 5,
        22, 433, 120, 0, 160, 0, 5,
        26, 433, 120, 0, 140, 0, 5}, // 3

        {
            2, 226, 120, 0, 180, 0, 5,
            3, 226, 120, 0, 160, 0, 5,
            4, 226, 120, 0, 140, 0, 5
        }, // 4

        {
            2, 508, 120, 0, 180, 0, 5,
            3, 508, 120, 0, 160, 0, 5,
            4, 508, 120, 0, 140, 0, 5
        }, // 5

    };

    /**
     * The next three methods supply frame data only for kinds 34, 39 and 32, and return null for
     * every other kind. aType is not read.
     */
    byte[] getTypes(int aType, int index) {
        switch (kind) {
            case 34:
            case 39:
            case 32:
                return frameSequences[index];
            default:
                return null;
        }
    }

    short[] getAnchors(int aType, int index) {
        switch (kind) {
            case 34:
            case 39:
            case 32:
                return spriteData[index];
            default:
                return null;
        }
    }

    short[] getFrameRects(int aType, int index) {
        switch (kind) {
            case 34:
            case 39:
            case 32:
                // The index is taken as absolute and one-based, so 4 and -4 both give
                // frameData[12..15], that is {57, 2, 21, 9}. An index of 0 becomes -1 and reads
                // before the array, so the magnitude must be 1 to 18.
                index = Math.abs(index);
                index--;
                return new short[]{frameData[index * 4], frameData[index * 4 + 1], frameData[index * 4 + 2], frameData[index * 4 + 3]};
            default:
                return null;
        }
    }

    /**
     * Kind 32 shares the frame tables but gets a null image here.
     */
    Image getImage(int aType, int index) {
        switch (kind) {
            case 34:
                return Assets.overlayImage;
            case 39:
                return Assets.images[2];


            default:

                return null;
        }
    }

    int getFlag() {
        switch (kind) {
            case 39:
                // Kind 39 returns 1 when facing is 0 and 0 otherwise, and every other kind returns
                // 0.
                return facing == 0 ? 1 : 0;
            default:
                return 0;
        }
    }
}
