package ACT_1;

import javax.microedition.lcdui.Graphics;

/**
 * A spark (sprite set 4): kind 1 is a hit burst, kind 3 a container break. Nothing updates these
 * pools, so draw() advances the animation and frees the slot (state -1) when its plays run out.
 */
public class Effects extends Sprite {
    /**
     * How many times the animation still plays; 0 or less loops until state is set to -1.
     */
    int plays;

    /**
     * Puts a spark of the given kind into the first free slot of pool; returns it, or null when
     * the pool is full. The kind is kept as the state, which selects Assets.frames[4][kind].
     */
    static Effects spawn(int kind, int x, int depth, int y, int count, Effects[] pool) {
        int slot = GameCanvas.findFreeIndex(pool);
        if (slot == -1) {
            return null;
        }
        Effects e = pool[slot];
        e.init(slot, x, depth, y, kind, 0);
        e.animSet = 4;
        e.state = kind;
        e.plays = count;
        return e;
    }

    /**
     * Draws the current frame, then steps to the next one; past the end of the sequence one play
     * is used up and the animation restarts, or the slot is freed after the last play.
     */
    void draw(Graphics g) {
        drawFrame(g, frameNum);
        if (++frameNum >= getTypes(animSet, state).length) {
            frameNum = 0;
            if (plays > 0 && --plays == 0) {
                state = -1;
            }
        }
    }
}
