package ACT_1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every game object: the player, enemies, shots, props, stage objects and sparks. A pool
 * slot with state -1 is free. posX is the world x, posY the ground y (also the draw order), depth
 * the height above the ground, negative in the air. facing is 0 for left and 1 for right.
 */
public class Sprite {
    /**
     * Whether the player's last attack or prop test connected.
     */
    static boolean hit;
    /**
     * The one canvas and its assets; every member reached through them is static.
     */
    static GameCanvas canvas;
    static Assets resources;

    int index;
    int posX;
    int posY;
    int depth;
    int state = -1;
    int kind;
    int facing = 1;
    int health;
    int maxHealth;
    int power;
    int guard;
    int speed;
    /**
     * frameNum is the frame cursor that the player, enemies and sparks step themselves; timer is
     * the one that draw() steps for the other objects. frame and scrollPos are reset with them.
     * delay is the sixth init argument.
     */
    int frameNum;
    int frame;
    int scrollPos;
    int timer;
    int animSet;
    int delay;
    int nextState = -1;
    int boost;
    int maxSpeed;
    int pickupRange;
    int moveDx;
    int objIndex;
    int hurtTimer;
    int recoil;
    boolean active;
    boolean collidable;
    boolean visible = true;
    boolean sliding;

    void init(int index, int x, int depth, int y, int kind, int extra) {
        this.index = index;
        posX = x;
        this.depth = depth;
        posY = y;
        this.kind = kind;
        delay = extra;
        active = true;
        visible = true;
        frameNum = 0;
        frame = -1;
        scrollPos = 0;
        timer = 0;
        nextState = -1;
    }

    /**
     * Arguments 5 to 8 are not kept.
     */
    void setStats(int state, int facing, int health, int maxHealth, int arg5, int arg6, int arg7, int arg8,
            int power, int guard, int speed) {
        setAction(state);
        this.facing = facing;
        this.health = health;
        this.maxHealth = maxHealth;
        this.power = power;
        this.guard = guard;
        this.speed = speed;
        hurtTimer = 0;
        recoil = 0;
    }

    void setAction(int state) {
        this.state = state;
        frameNum = 0;
    }

    boolean isAlive() {
        return state != -1 && state != 5 && state != 6;
    }

    /**
     * Ground-plane body box {x, y, width, height}.
     */
    int[] getBox() {
        return new int[] { posX - 12, posY - 12, 24, 14 };
    }

    /**
     * damage is {base, stun, bonus, push direction}: health falls by base + bonus - power, the
     * stun adds up in hurtTimer, and the victim turns toward the attacker and is pushed away. source
     * (4 from the player, 1 on the player, 0 from traps and shots) makes no difference here.
     */
    void applyHit(int[] damage, int source) {
        health -= damage[0] + damage[2] - power;
        hurtTimer += damage[1];
        facing = damage[3] == 1 ? 0 : 1;
        recoil = damage[3] == 1 ? 2 : -2;
        setAction(4);
    }

    /**
     * Knock-down: the damage comes off health directly and the stun starts the hurt count.
     */
    void startDeath(int damage, int stun) {
        health -= damage;
        hurtTimer = stun;
        setAction(5);
    }

    /**
     * Damage array of attack n of this sprite set, pushing in the facing direction.
     */
    int[] attackDamage(int attack) {
        return new int[] { Assets.attackTable[animSet][attack << 1], Assets.attackTable[animSet][(attack << 1) + 1], 0,
                facing };
    }

    /**
     * A box {x, y, width, height} relative to posX and posY, mirrored when facing left, made
     * absolute.
     */
    int[] hitBox(int[] box) {
        return new int[] { facing == 1 ? posX + box[0] : posX - box[0] - box[2], posY + box[1], box[2], box[3] };
    }

    void move(int dx, int dz, int dy) {
        posX += dx;
        depth += dz;
        posY += dy;
    }

    /**
     * Knock-back step of this tick: the recoil direction, n pixels more.
     */
    void moveDelta(int n) {
        moveDx = recoil > 0 ? recoil + n : recoil < 0 ? recoil - n : 0;
    }

    int lastFrame(int set, int state) {
        return getTypes(set, state).length - 1;
    }

    static int minY() {
        return Assets.stageStartY[GameCanvas.stage + 20];
    }

    static int maxY() {
        return minY() + Assets.stageStartY[GameCanvas.stage];
    }

    static boolean intersects(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /**
     * The painted animation of props, shots, hazards and stage objects, which nothing else steps:
     * draws the frame at timer of the sequence getTypes(animSet, state) and steps timer, which
     * starts again at 0 after the last frame.
     */
    void draw(Graphics g) {
        if (timer >= getTypes(animSet, state).length) {
            timer = 0;
        }
        drawFrame(g, timer++);
    }

    /**
     * Draws frame f of the sequence getTypes(animSet, state), or its last frame once f has passed
     * it. Each frame is a list of pieces {sheet, frame id, dx, dy} relative to (posX, posY +
     * depth); the rectangle of a piece is getFrameRects(abs(id) - 1), and a negative id or
     * getFlag() mirrors it. A piece with no image is not drawn.
     */
    void drawFrame(Graphics g, int f) {
        byte[] frames = getTypes(animSet, state);
        short[] pieces = getAnchors(animSet, frames[Math.min(f, frames.length - 1)]);
        int screenX = GameCanvas.toScreenX(posX);
        for (int i = 0; i < pieces.length; i += 4) {
            short[] rect = getFrameRects(animSet, pieces[i + 1]);
            Image image = getImage(animSet, pieces[i + 1]);
            if (image == null) {
                continue;
            }
            int mirror = getFlag() ^ (pieces[i + 1] < 0 ? 1 : 0);
            int x = mirror == 1 ? screenX - pieces[i + 2] - rect[2] : screenX + pieces[i + 2];
            Assets.drawRegion(g, rect[0], rect[1], rect[2], rect[3], x, posY + depth + pieces[i + 3], mirror, image);
        }
    }

    byte[] getTypes(int set, int state) {
        return Assets.frames[set][state];
    }

    short[] getAnchors(int set, int id) {
        return Assets.animData[set][id];
    }

    short[] getFrameRects(int set, int id) {
        return Assets.frameRects[set][Math.abs(id) - 1];
    }

    Image getImage(int set, int id) {
        return Assets.spriteImages[set];
    }

    /**
     * The art faces right, so a sprite facing left is mirrored.
     */
    int getFlag() {
        return facing == 0 ? 1 : 0;
    }
}
