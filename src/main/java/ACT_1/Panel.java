/*
 * Runs several kinds of short-lived moving objects, chosen by kind, that share one Sprite
 * subclass. Each tick, update moves posX by moveStep in the direction facing gives and tests a box
 * against the player or canvas.enemies. A hit or leaving the 240-pixel view sets state to -1. Kind
 * 34 instead counts down through depth and a hitCount shared by all instances, then bursts against
 * the enemies and the player. The getTypes, getAnchors, getFrameRects and getImage lookups feed
 * the static tables to Sprite's drawing, and paint adds a ground ellipse for kind 34.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles kinds 24, 10, 34, 35 and 36. Each kind picks its own movement, hit test, image and frame
 * tables. Setting state to -1 marks the object as finished; stop() does only that.
 */
public class Panel extends Sprite {
    /**
     * moveStep is added to or taken from posX each tick (kind 24 through scroll), and for kind 34
     * it is added to depth.
     */
    int moveStep;
    int startY;
    int tickCounter = 0;
    int phase = 0;
    /**
     * Static, so every kind 34 Panel adds to the same count, and a burst resets it to 0 for all of
     * them.
     */
    static int hitCount = 0;

    /**
     * Rows are {x, y, w, h}; getFrameRects reads row |type| minus 1, so a type of 1 or -1 gives
     * row 0.
     */
    static final short[][] frameRects = {
        {0, 0, 13, 21}, {13, 0, 11, 21},   {0, 0, 27, 23},    {28, 0, 27, 23},   {56, 0, 27, 23},
        {84, 0, 27, 23},   {58, 31, 28, 4},   {33, 42, 30, 7},     {2, 42, 30, 8},    {58, 31, 28, 4}
    };

    /**
     * getAnchors returns the row at type itself, without the minus one that getFrameRects applies.
     */
    static final short[][] anchorOffsets = {
        {0, 2, -5, -21}, {0, 1, -6, -21},     {0, 3, -14, -23},    {0, 4, -14, -23},    {0, 5, -14, -23},
        {0, 6, -14, -23},   {0, 7, -15, -4},      {0, 8, -15, -7},     {0, 9, -15, -10},    {0, 10, -15, -4}
    };

    /**
     * getTypes picks the row by kind: 34 gets row 0, 24 row 1, 10 row 2, 36 row 3 and 35 row 4.
     */
    static final byte[][] typeIndices = {
        {0, 1},           {2, 3, 4, 5},        {6},              {7, 8},    {9}
    };

    static final int[] packedFlags = {
        1093632,  15790304,  11550800,  14692464,  4243520, 13652064,  15749264,  7397488,  15773904,  14704784,  15757488
    };

  static final byte[] tileCodes = {
      0, 1, 2, 3, 0, 1, 2, 3, -1, -1,
      -1, -1, -1, -1, -1, -1, 4, 1, 5, 6,
      4, 1, 5, 6, 3, 0, 1, 2, -1, -1,
      -1, -1, 7, 8, 9, 10, 7, 8, 9, 10,
      6, 4, 1, 5, 0, 1, 2, 3, 4, 1,
      5, 6, 4, 1, 5, 6, 3, 0, 1, 2,
      -1, -1, -1, -1, 0, 1, 2, 3, 0, 1,
      2, 3, -1, -1, -1, -1, -1, -1, -1, -1
    };

    Panel() {}
    
    /**
     * stepX is the per-tick speed for every kind. mode becomes facing, which sets the direction.
     */
    void init(int stepX, int stepY, int mode, int unused) {
        moveStep = stepX;
        startY   = stepY;
        facing  = mode;
        // A state of 0 makes the object live; only stop() and the edge or hit checks in update set
        // it to -1.
        state    = 0;
        scrollPos   = 0;
    }

    /**
     * Any exception in a tick is caught and printed, so fields written before the throw keep their
     * new values.
     */
    void update() {
        try {
            // A kind with no case here goes straight to the zone test after the switch.
            switch (kind) {
                case 24:
                    // Kind 24 hurts the player on contact, except when the player is in state 13 or
                    // blinking.
                    if (canvas.player.isAlive() && canvas.player.state != 13 && canvas.player.blinking == false &&
                    Sprite.intersects(canvas.player.getBox(), bodyBox()))
                        canvas.player.startDeath(40, 30);

                    switch (facing) {
                        case 0: // moves left
                            // stop() only sets state, so scroll still moves the object on the tick
                            // it leaves.
                            if (posX < canvas.cameraX) { stop(); }
                            scroll(moveStep);
                            break;
                        case 1: // moves right
                            if (posX > canvas.cameraX+240) { stop(); }
                            scroll(moveStep);
                            break;
                    }
                    // depth runs 0..4: at 4 the test passes and it wraps to 0, a five-tick
                    // cycle.
                    if (depth++>3) depth = 0;
                    break;

            case 10:
                // Any facing other than 1 moves left.
                if (facing == 1)posX += moveStep; else posX -= moveStep;
           
                // The live range is [cameraX, cameraX+240): with cameraX 100, posX 99 or 340
                // removes it, and 100 or 339 keeps it.
                if(posX < canvas.cameraX || posX>=canvas.cameraX+240)state = -1;

                // Box {x, y, w, h}: 30 by 30 spanning posX-31..posX-1 and posY-15..posY+15, the
                // same whichever way it faces.
                int[] r1 = {this.posX-31, this.posY-15, 30, 30};
               // The loop body tests only the player, not canvas.enemies[a].
               for(int a=0; a<canvas.enemies.length;a++){
                 if (canvas.player.isAlive() && canvas.player.blinking == false && 
                 Sprite.intersects(canvas.player.getBox(), r1)){
                    // Kind 10 is not kind 0, so supplyInfo takes its damage from
                    // supplyTable[10][0][4].
                    canvas.player.applyHit(supplyInfo(3), 0);
                    canvas.player.setAction(5);
                    state = -1;
                 }
               }
            break;

           case 34:
              // depth climbs from a negative start by moveStep. Once it reaches 0 it is held at
              // 0, so every later tick bumps hitCount. With -30 and step 10 the first bump is on
              // tick 3. The burst fires when hitCount reaches 9.
              if(depth<=0){
                 depth+= moveStep;
                 if(depth>=0){
                    // Clamping depth to 0 means each later tick adds moveStep to 0 again, so with
                    // a positive step every tick from then on counts.
                    hitCount++; depth=0;
                   if(hitCount>8){
                      hitCount = 0; state = -1;
                      Effects.spawn(1, posX, -10, posY, 1, canvas.extraEffects);
                      int[] ro = {20, 11, 0, 1};
                      // The burst box spans posX-31..posX+30 and posY-24..posY+14 (61 by 38).
                      int[] r2 = {posX-31, posY-24, 61, 38};
                     for(int a=0; a<canvas.enemies.length;a++){
                         // Enemy slots 4 and 5 and enemies of kind 2 or 3 never take the burst.
                         if(a!=4 && a!=5){
                            if(canvas.enemies[a].isAlive() && canvas.enemies[a].kind!=2 && canvas.enemies[a].kind!= 3 && Sprite.intersects(canvas.enemies[a].getBox(), r2)){
                               ro[3]=canvas.enemies[a].facing==0?1:0;
                               // Burst damage comes from the player's attackDamage(4), as for
                               // kinds 35 and 36.
                               canvas.enemies[a].applyHit(canvas.player.attackDamage(4), 0);
                               canvas.enemies[a].setAction(5);
                           }
                        }
                    }
                    // Knock-back direction is the opposite of the player's facing.
                    ro[3]=canvas.player.facing==0?1:0;
                    // ro goes to hitPlayer with the burst box; its last entry is the knock-back
                    // direction just set.
                    canvas.hitPlayer(r2, ro, true);
                    canvas.shakeIndex = 0;
                }
            }
        }
        break;

        case 36:
            if (facing == 1)
                posX += moveStep;
            else posX -= moveStep;
            if(posX < canvas.cameraX || posX>=canvas.cameraX+240)state = -1;

            // Kinds 36 and 35 are removed at the view edge.
            int[] r11 = {this.posX-31, this.posY-15, 30, 30};
            for(int a=0; a<canvas.enemies.length;a++){
                  // Setting state does not end the loop, so every live enemy in the box takes a
                  // hit and spawns its own effect this tick.
                  if (canvas.enemies[a].isAlive() && Sprite.intersects(canvas.enemies[a].getBox(), r11)){
                     // The effect appears 20 pixels ahead in the direction of travel.
                     if(facing == 1)
                        Effects.spawn(1, posX+20, -35, posY, 1, canvas.extraEffects);
                     else
                        Effects.spawn(1, posX-20, -35, posY, 1, canvas.extraEffects);
                     canvas.enemies[a].applyHit(canvas.player.attackDamage(4), 0);
                     canvas.enemies[a].setAction(5);
                     state = -1;
                }
            }
            break;

        case 35:
            if (facing == 1)
                posX += moveStep;
            else posX -= moveStep;
            if(posX < canvas.cameraX || posX>=canvas.cameraX+240)state = -1;

            int[] r = {this.posX-31, this.posY-15, 30, 30};
            for(int a=0; a<canvas.enemies.length;a++){
               // Like kind 36 but without the effect; all overlapping live enemies are hit.
               if (canvas.enemies[a].isAlive() && Sprite.intersects(canvas.enemies[a].getBox(), r)){
                  state = -1;
                  canvas.enemies[a].applyHit(canvas.player.attackDamage(4), 0);
                  canvas.enemies[a].setAction(5);
               }
            }
        break;
        }
        // other kinds are removed once they leave their zone
        if(kind!=34 && kind!=36 && kind!=35 && kind!=10)
              if(!Assets.isOnScreen(canvas.toScreenX(posX), posY, Assets.zoneTable[kind][0], Assets.zoneTable[kind][1]))stop();
    } catch (Exception e) {System.out.println("AAAAAAAAAAAAAAAAAAAAAAA ex1 = "+e); }
    }
    
    /**
     * Returns {damage, supplyTable value, 0, facing}. If a lookup throws, the entries not yet set
     * stay 0. For kind 0, type 8 reads damageTable[1].
     */
    int[] supplyInfo(int type){
        // Java zeroes the new array, so any slot a throw skips returns as 0.
        int[] arrInt = new int[4];
        try {
           // For example, kind 0 with type 9 reads damageTable[2]; every other case uses column 4
           // of supplyTable[kind][0].
           if(kind==0 && (type==7 || type ==8 || type == 9))
              arrInt[0] = Assets.damageTable[type-7];  //  damage
           else
              arrInt[0] = Assets.supplyTable[kind][0][4];

           arrInt[1] = Assets.supplyTable[kind][0][5];
           arrInt[2] = 0; 
           // Slot 3 carries facing, in the same place as the direction entry of ro in the kind 34
           // burst.
           arrInt[3] = facing;

        }catch (Exception e) {
            System.out.println("DamageSupply error "+e);
        }
        return arrInt;
    }
    
    void stop() {
        state = -1;
    }

    
    /**
     * Only kind 24 moves here. Facing 2 advances depth instead of posX.
     */
    void scroll(int value) {
        switch (kind) {
            case 24:
                switch (facing) {
                    case 0:
                        posX -= value;
                        break;
                    case 1:
                        posX += value;
                        break;
                    case 2:
                        depth += value;
                        break;
                }
                break;

            default:
                break;
        }
    }
    
    void paint(Graphics g) {
        try {
            // Inactive objects draw nothing, and a kind outside the five cases draws nothing
            // either.
            if (active) {
                 switch (kind) {
                    case 24: super.draw(g); break;
                    case 10: super.draw(g); break;
                    case 35: super.draw(g); break;
                    case 36: super.draw(g); break;
                    case 34:
                        // The clip is reset to the full 240 by 320 area before the ellipse and the
                        // sprite are drawn.
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0);
                        // A 10 by 4 black ellipse centred on the screen x, spanning
                        // posY-3..posY+1, drawn before the sprite so the sprite covers it.
                        g.fillArc(canvas.toScreenX(posX)-5, posY-3, 10, 4, 0, 360);
                        super.draw(g);
                    break;
                }
            }
        } catch (Exception e) { System.out.println("buklet paint: " + e + " type = " + kind); }
    }

    int[] bodyBox() {
        // Box {x, y, w, h} for kind 24's player contact: posX-13..posX+11 across and
        // posY-13..posY+2 down.
        return new int[] {this.posX - 13, this.posY - 13, 24, 15};
    }

    int[] pickupBox() {
        return new int[] {this.posX - 10, this.posY - 14, 19, 18};
    }

    /**
     * cookie and type are ignored; only kind chooses the row, and any other kind yields null.
     */
    byte[] getTypes(int cookie, int type) {
        switch (kind) {
            case 10: return typeIndices[2];

            case 24: return typeIndices[1];

            case 34: return typeIndices[0];

            case 35: return typeIndices[4];

            case 36: return typeIndices[3];

            default:
                return null;
        }
    }

    short[] getAnchors(int cookie, int type) {
        switch (kind) {
            case 10:
            case 24:
            case 34:
            case 35:
            // A type outside 0..9 throws ArrayIndexOutOfBoundsException, which paint would catch
            // and print.
            case 36: return anchorOffsets[type];

        }
        return null;
    }

    short[] getFrameRects(int cookie, int type) {
        switch (kind) {
            case 10:
            case 24:
            case 34:
            case 35:
            case 36:
                // For example, type -3 or 3 becomes row 2; a type of 0 becomes -1 and throws.
                type = Math.abs(type) - 1;
                
                return frameRects[type];
        }
        return null;
    }

    Image getImage(int cookie, int type) {
        switch (kind) {
            // Kinds 10, 35 and 36 share goodsImage; kind 24 uses Assets.image and kind 34
            // overlayImage.
            case 10: return Assets.goodsImage;

            case 24: return Assets.image;

            case 34: return Assets.overlayImage;

            case 35: return Assets.goodsImage;

            case 36: return Assets.goodsImage;
        }
        return null;
    }

    /**
     * Returns 1 only for kinds 10, 35 and 36 with facing 0. Any other facing falls through to 0.
     */
    int getFlag() {
        switch (kind) {
            case 10:
            case 35:
            // Kinds 10 and 35 fall through to this line, so facing 0 gives 1 for all three kinds
            // and any other facing gives 0.
            case 36: if (facing == 0) return 1;
        }
        return 0;
    }
}
