package ACT_1;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy of kind 0, 1 (brawlers, kind 1 the heavier) or 2 (a shooter), drawn with sprite set
 * kind + 1. States: -1 free, 0 idle, 1 walk, 2 attack, 4 hurt, 5 knocked down, 6 dying, 7 drop-in.
 * behavior 7 is a scripted entrance, 8 a one-hit runner that crosses the view; any other value
 * is the normal fight.
 */
public class Enemy extends Sprite {
    /**
     * Read and cleared by StageScreen; nothing in the game sets them.
     */
    static boolean flashingA;
    static boolean flashingB;

    /**
     * A boss ends the stage when its slot reaches state -1.
     */
    boolean boss;
    /**
     * The generatorData record of an arena unit, -1 otherwise.
     */
    byte generatorId;
    int behavior;
    /**
     * Distance covered by the behaviour-7 entrance.
     */
    int walked;
    /**
     * Extra ticks to lie on the ground after a knock-down, counted by stunTimer.
     */
    int stunTime;
    int stunTimer;
    /**
     * Hits taken since the last knock-down; the fourth one knocks down.
     */
    int hitCount;
    /**
     * Attack cooldown, and for the runner the pause between contact hits; counts down each tick.
     */
    int counter;
    /**
     * Behaviour-7 entrance: distance to cover, vertical shift over that distance, pixels per tick.
     */
    int walkDistance;
    int walkShiftY;
    int walkStep;

    void init(int index, int x, int depth, int y, int kind, int extra) {
        super.init(index, x, depth, y, kind, extra);
        animSet = kind + 1;
        behavior = 0;
        walked = 0;
        stunTime = 0;
        stunTimer = 0;
        hitCount = 0;
        counter = 0;
        generatorId = -1;
    }

    /**
     * Sprite's hurt reaction; the fourth hit in a row knocks the unit down.
     */
    void applyHit(int[] damage, int source) {
        super.applyHit(damage, source);
        if (++hitCount >= 4) {
            hitCount = 0;
            setAction(5);
        }
    }

    /**
     * Starts state s at its first frame: frameNum -1 becomes 0 at the increment ending update().
     */
    private void enter(int s) {
        setAction(s);
        frameNum = -1;
    }

    /**
     * Keeps playing state s if it is already the current one, else starts it.
     */
    private void show(int s) {
        if (state != s) {
            enter(s);
        }
    }

    /**
     * Moves by moveDx unless that leaves the view by more than 20 px.
     */
    private void slide() {
        int x = posX + moveDx;
        if (x >= GameCanvas.cameraX - 20 && x <= GameCanvas.cameraX + 260) {
            move(moveDx, 0, 0);
        }
    }

    void update() {
        try {
            if (counter > 0) {
                counter--;
            }
            switch (state) {
            case 7: // drop-in from height
                depth += 20;
                if (depth >= 0) {
                    depth = 0;
                    enter(0);
                }
                break;
            case 2: // attack: a brawler hits on the middle frame
                if (kind != 2 && frameNum == lastFrame(animSet, 2) / 2) {
                    GameCanvas.hitPlayer(hitBox(Assets.hitBoxes[animSet][0]), attackDamage(0), kind == 1);
                }
                if (frameNum >= lastFrame(animSet, 2)) {
                    enter(0);
                }
                break;
            case 4: // hurt: slides back
                moveDelta(2);
                slide();
                if (frameNum >= lastFrame(animSet, 4)) {
                    enter(health <= 0 || hurtTimer >= 15 || stunTime > 0 ? 5 : 0);
                }
                break;
            case 5: // knocked down: flies back in an arc, then lies for stunTime ticks
                if (frameNum < Assets.steps[0].length) {
                    depth += Assets.steps[0][frameNum];
                    moveDelta(0);
                    slide();
                } else if (frameNum >= lastFrame(animSet, 5)) {
                    if (stunTimer < stunTime) {
                        stunTimer++;
                    } else {
                        stunTime = 0;
                        stunTimer = 0;
                        hurtTimer = 0;
                        recoil = 0;
                        depth = 0;
                        enter(health > 0 ? 0 : 6);
                    }
                }
                break;
            case 6: // dying: blinks for 12 ticks, then frees the slot
                visible = (frameNum & 2) == 0;
                if (frameNum >= 12) {
                    state = -1;
                    return;
                }
                break;
            default: // 0 idle, 1 walk
                if (behavior == 7) {
                    entrance();
                } else if (behavior == 8) {
                    run();
                } else {
                    fight();
                }
                if ((state == 0 || state == 1) && frameNum >= lastFrame(animSet, state)) {
                    frameNum = -1;
                }
                break;
            }
            frameNum++;
        } catch (Exception e) {
            System.out.println("enemy update: " + e);
        }
    }

    /**
     * Behaviour 7: walks walkStep px per tick in its facing, and walkShiftY px in y over the whole
     * way, until walked reaches walkDistance; then it joins the lane band and fights.
     */
    private void entrance() {
        if (walked >= walkDistance) {
            posY = Math.max(minY(), Math.min(maxY(), posY));
            behavior = 0;
            show(0);
            return;
        }
        int step = Math.min(walkStep, walkDistance - walked);
        posX += facing == 1 ? step : -step;
        posY += walkShiftY * (walked + step) / walkDistance - walkShiftY * walked / walkDistance;
        walked += step;
        show(1);
    }

    /**
     * Behaviour 8: runs straight on, hurts the player on contact and frees its slot once it is
     * 40 px past the edge of the view it runs toward.
     */
    private void run() {
        posX += facing == 1 ? 6 : -6;
        show(1);
        if (counter == 0 && GameCanvas.hitPlayer(getBox(), attackDamage(0), false)) {
            counter = 10;
        }
        if (facing == 1 ? posX > GameCanvas.cameraX + 280 : posX < GameCanvas.cameraX - 40) {
            state = -1;
        }
    }

    /**
     * Normal behaviour: face the player; brawlers walk into reach and strike when the cooldown
     * allows, the shooter stays put and fires along its lane.
     */
    private void fight() {
        Actor player = GameCanvas.player;
        int dx = player.posX - posX;
        int dy = player.posY - posY;
        facing = player.posX < posX ? 0 : 1;
        if (kind == 2) {
            if (counter == 0 && Math.abs(dy) < 12) {
                enter(2);
                shoot();
                counter = 40;
            } else {
                show(0);
            }
        } else if (Math.abs(dx) > 28 || Math.abs(dy) > 6) {
            if (Math.abs(dx) > 28) {
                posX += dx > 0 ? 2 + speed : -2 - speed;
            }
            posY = Math.max(minY(), Math.min(maxY(), posY + Math.max(-2, Math.min(2, dy))));
            show(1);
        } else if (counter == 0) {
            enter(2);
            counter = kind == 1 ? 35 : 25;
        } else {
            show(0);
        }
    }

    /**
     * Fires a Panel kind-10 shot from 15 px ahead, 30 px up, if enemyShots has a free slot.
     */
    private void shoot() {
        Panel[] shots = GameCanvas.enemyShots;
        int s = GameCanvas.findFreeIndex(shots);
        if (s != -1) {
            shots[s].init(s, posX + (facing == 1 ? 15 : -15), -30, posY, 10, 0);
            shots[s].init(8, 30, facing, -1);
        }
    }

    /**
     * Puts the unit on the ground, no higher up the screen than y.
     */
    void setFloor(int y) {
        if (posY < y) {
            posY = y;
        }
        depth = 0;
    }

    void render(Graphics g) {
        try {
            if (state != -1 && visible) {
                drawFrame(g, frameNum);
            }
        } catch (Exception e) {
            System.out.println("enemy render: " + e);
        }
    }

    /**
     * The boss bar at the top right, row style (y = 6 * style): 100 px at full health, coloured
     * by thirds of maxHealth like the player's.
     */
    void drawHealthBar(Graphics g, int style) {
        g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
        int y = 6 * style;
        int width = health <= 0 ? 0 : health * 100 / maxHealth;
        if (health >= 2 * maxHealth / 3) {
            g.setColor(14098978);
        } else if (health > maxHealth / 3) {
            g.setColor(15767808);
        } else {
            g.setColor(15740453);
        }
        g.fillRect(131, y + 1, width, 4);
        g.setColor(16777215);
        g.drawRect(130, y, 101, 5);
    }
}
