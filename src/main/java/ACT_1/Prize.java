/*
 * Describes collectable items kept in the canvas.props pool. spawn claims a free slot and writes
 * its position, depth, state and index. setup and configure fill in the other fields of a given
 * instance. state selects a row of typeStats, whose first four columns getBounds turns into a
 * world-space box. The drawing lookups use their index argument to pick rows of typeIds,
 * anchorTable and frameTable, and every item draws from goodsImage.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled collectable kept in canvas.props. state indexes typeStats.
 */
public class Prize extends Sprite {

    /**
     * ammo is written in the shown code only by spawn, from column 7 of typeStats.
     */
    int value, targetStage, lifetime, age, bonusMultiplier, collected, spawnIndex, ammo;

    static final byte TYPE_NONE    = 0;
    static final byte KIND_GEM     = 1;
    static final byte TYPE_MEDIUM  = 0;
    static final byte TYPE_SMALL   = 1;
    static final byte TYPE_LARGE   = 2;
    static final byte TYPE_SPECIAL = 3;
    static final byte TYPE_BONUS   = 4;
    static final byte TYPE_TIMED   = 5;
    static final byte TYPE_RARE    = 6;
    static final byte KIND_COIN    = 7;

    /**
     * Columns 0..3 are the collision box used by getBounds. Column 7 is a weapon's ammo,
     * copied by spawn when it is above 2, which holds only for the last two types.
     */
    static final int[][] typeStats = {
    //col.x, col.y, col.w, col.h
      {    -18,   -26,   32,    26,     0, 0,    0,  KIND_GEM },
      {    -10,   -15,   16,    15,    80, 0,    0,  KIND_GEM },
      {    -12,   -12,   25,    14,     0, 0,    1,  KIND_GEM },
      {    -12,   -12,   25,    14,     0, 0,    1,  KIND_GEM },
      {    -12,   -12,   25,    14,     0, 0,    1,  KIND_GEM },
      {    -10,    -9,   18,     9,     0, 500,  0,  KIND_GEM },
      {    -15,    -5,   29,     5,     0, 0,    2,  9 },
      {    -15,    -5,   29,     5,     0, 0,    2,  9 },
    };

    /**
     * Values run 0..11, the same range as the twelve rows of anchorTable.
     */
    static final byte[][] typeIds = {
     {TYPE_MEDIUM},
     {TYPE_SMALL, TYPE_LARGE},
     {TYPE_SPECIAL},
     {TYPE_BONUS},
     {TYPE_TIMED},
     {TYPE_RARE, 7},
     {8, 9, 10},
     {11}
    };

    /**
     * Each row holds one or two groups of four; the second entry of each group runs 1..12, and
     * getFrameRects maps that range onto frameTable's twelve rows through |index| minus 1.
     */
    static final short[][] anchorTable = {
        {              0,              1,            -18,            -26 },
        {              0,              2,             -9,            -15 },
        {              0,              3,             -9,            -15 },
        {              0,              4,            -13,            -14 },
        {              0,              5,            -13,            -14 },
        {              0,              6,            -13,            -14 },
        {              0,              7,             -9,             -9 },
        {              0,              8,             -9,             -9 },
        {              0,             12,            -16,             -5,
                       0,              9,              7,            -18 },
        {              0,             12,            -16,             -5,
                       0,             10,              8,            -17 },
        {              0,             12,            -16,             -5,
                       0,             11,              8,            -18 },
        {              0,             12,            -16,             -5 }
    };   

    /**
     * Rows are {x, y, w, h} in goodsImage; row 0 is 32 by 26, the same size as typeStats row 0's
     * box.
     */
    static final short[][] frameTable = {
        {              0,              0,             32,             26 },
        {              0,             26,             16,             15 },
        {             16,             26,             16,             15 },
        {             32,              0,             25,             14 },
        {             32,             14,             25,             14 },
        {             32,             28,             25,             14 },
        {             57,              0,             18,              9 },
        {             57,             17,             18,              9 },
        {             63,             35,              8,             17 },
        {             71,             35,              8,             16 },
        {             79,             35,              7,             17 },
        {             58,             26,             29,              5 }
    };

    Prize() {
    }

    void setup(int slot, int x, int startCounter, int y, int spawnIdx, int delay) {
        // Binds the static canvas and resources that spawn and the other instances also read.
        Sprite.canvas = Start.gameCanvas;
        Sprite.resources = Sprite.canvas.assets;
        
        // depth holds startCounter, the same field spawn fills.
        index = slot; posX = x; depth = startCounter; posY = y;
        spawnIndex = spawnIdx;
        this.delay = delay;
      
        collidable = false; active = true;
        // frame starts at -1 and scrollPos at 0; the item is active but not collidable.
        frame = -1; scrollPos = 0;

    }

    void configure(int life, int dataIndex, int targetStage, int spawnY,
              int type, int bonusMultiplier) {
        lifetime = life; value      = dataIndex;
        // type becomes state, so it must be 0..7 for getBounds to find a typeStats row.
        this.targetStage = targetStage; this.state = type;
        this.bonusMultiplier = bonusMultiplier;
        age      = 0;
    }

    /**
     * Returns null when the pool is full or a lookup throws. Only position, depth, state and
     * index are set here. ammo is left unchanged unless column 7 is above 2.
     */
    static Prize spawn(int worldX, int startCounter, int worldY, int id) {
        try {
          // findFreeIndex returns -1 when no slot is free, and spawn then returns null.
          int slot = canvas.findFreeIndex(canvas.props);

         if(slot==-1) return null;

          canvas.props[slot].posX = worldX;
          canvas.props[slot].depth = startCounter;
          canvas.props[slot].posY      = worldY;
          canvas.props[slot].state     = id;
          canvas.props[slot].index     = slot;

          // For example, id 6 or 7 has column 7 equal to 9, so ammo becomes 9; ids 0..5 hold
          // KIND_GEM (1) and leave ammo as it was.
          if(Prize.typeStats[id][7]>2)canvas.props[slot].ammo = Prize.typeStats[id][7];

          return canvas.props[slot];
      } catch(Exception ex) {
          System.out.println(" prizeInit  ex = "+ex);
          return null;
      }
  }
    
    void idle() {
    }

    void render(Graphics g) {
        super.draw(g);
    }

    int[] getBounds() {
        // For example, state 1 at (100, 50) gives {90, 35, 16, 15}.
        return new int[]{posX + typeStats[state][0],
                         posY + typeStats[state][1], 
                             typeStats[state][2],
                             typeStats[state][3]};
    }

    byte[] getTypes(int cookie, int index) {
        // cookie is ignored; an index outside 0..7 throws.
        return typeIds[index];
    }

    short[] getAnchors(int cookie, int index) {
        return anchorTable[index];
    }

    short[] getFrameRects(int cookie, int index) {
        // For example, index -1 or 1 reads row 0; an index of 0 becomes -1 and throws.
        index = Math.abs(index) - 1;
        
        return frameTable[index];
    }

    Image getImage(int cookie, int index) {
        // Every item draws from goodsImage; cookie and index are ignored.
        return Assets.goodsImage;
    }
}
