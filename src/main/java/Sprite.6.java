import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

/**
 * Positions and velocities are fixed point with 7 fractional bits. ">> 7" gives pixels and "/ 128"
 * gives world units.
 */
public final class Sprite {
    public int slot;
    public int slot2;
    public int posX;
    public int posY;
    public int posZ;
    public int velX;
    public int velY;
    public int targetX;
    public int targetY;
    public int groupId;
    public int destY;
    private boolean effectFired = false;
    public static int frameIndex;
    public static short[] commandQueue = new short[20];
    public static int frameTick;
    public static int actionFlag;
    public static String statusText;
    public int distance;
    public int frameRate;
    public int age;
    public int state;
    public int flags;
    public int level;
    public int laneKey;
    public int ammo;
    public int lastAction;
    public int speed;
    public int keyMask;
    public boolean halved;
    public boolean active;
    public boolean active2;
    public boolean active3;
    public boolean active4;
    public boolean crashed;
    public boolean invulnerable;
    public int[] animState;
    public AnimatedMesh effect;
    public float scale;
    public int heading;
    public static int frameCounter = 0;
    public static int targetIndex = -1;
    public static int hitCount;
    public static byte[] byteBuf = new byte[5];
    public static int ammo2;
    public static boolean autoPlay;
    public static Sprite player;
    public static int lastTargetId = -1;
    public int index;
    public int facing;
    public int drag;
    public static LayoutManager display;

    /**
     * Requests are ignored at level 4 or while bit 32 is set. Moving up needs keyMask >= 2 * level
     * (level 2 needs 4) and is refused for request 2. Request 0 with laneKey above level and rank
     * 0 instead pulls laneKey back to level. Any accepted request sets state 1.
     */
    public final void queueMove(int request) {
        if (level == 4 || (flags & 32) != 0) {
            return;
        }

        if (request == 1 || laneKey <= level || getRank() != 0) {
            if (request == 2 || keyMask < (level << 1)) {
                return;
            }
            // The ammo counter restarts unless this is a repeat request for the same lane by a
            // ranked sprite.
            if (laneKey != level || getRank() == 0) {
                ammo = 0;
            }
            laneKey = level + 1;
        } else {
            laneKey = level;
        }

        state = 1;
    }

    private void queueIfFlag(int mask) {
        if ((GameCanvas.inputFlags & mask) != 0) {
            queueMove(0);
        }
    }

    private void updateState() {
        if (GameCanvas.gameState == 3 && !GameCanvas.dragging && (flags & 12288) == 0) {
            if (keyMask == 2) {
                // Each keyMask value produced by updateDirection (2, 4, 8) is paired with its own
                // input mask.
                queueIfFlag(262152);
            } else if (keyMask == 4) {
                queueIfFlag(524320);
            } else if (keyMask == 8) {
                queueIfFlag(2097664);
            }
        }

        switch (state) {
            case 1:
                resetPosition();
                state = 2;
                // If bit 8 or bit 4096 is set, the existing flags are kept and bit 1 is added.
                // Otherwise flags collapse to just 1.
                flags = (flags & 4104) != 0 ? (flags | 1) : 1;
                // fallthrough intentional
            case 2:
                advance(false);
                return;
            case 3:
                if (getRank() != 0) {
                    // The level < 4 guard keeps the index at 0..2. This relies on level being at
                    // least 1 here.
                    if (level < 4 && GameCanvas.livesPerPlayer[level - 1] == slot2 && (player.flags & 256) == 0) {
                        GameCanvas.livesPerPlayer[level - 1] = 0;
                    }

                    if (autoPlay && getRank() == 4) {
                        GameCanvas.attackUnit(this, false);
                        return;
                    }
                }

                ammo++;
                setIcon();
                updateDirection();
                return;
            case 4:
                updateRelease();
                return;
            case 6:
                updateWait();
                return;
            case 7:
                updateRespawn();
                return;
            case 8:
                stepMovement();
                return;
            default:
                return;
        }
    }

    /**
     * With bit 8192 and age >= 0, velocity decays linearly: speed 256 at age 4 gives velX 204. The
     * post-decrement tests age before lowering it. age = -1 stops further decay.
     */
    private void stepMovement() {
        boolean stuck = (flags & 8192) != 0 && age >= 0;

        if (stuck) {
            if ((flags & 32) != 0) {
                frameRate--;
                if (frameRate <= 0) {
                    initPosition();
                    age = -1;
                }
            } else {
                if (age-- == 0 || (velX == 0 && velY == 0)) {
                    initPosition();
                    age = -1;
                } else {
                    velX = (speed * age) / 5;
                    velY = (keyMask * age) / 5;
                }
            }
        }

        this.posX += velX;
        this.posY += velY;
        GameCanvas.fillTable(this.animState, this.posX >> 7, this.posY >> 7);
    }

    public final void activate() {
        this.state = 1;
        this.active = true;
        this.ammo = 30;
        this.age = 0;
        this.active3 = true;
        this.flags = 8;
    }

    private void advance(boolean finish) {
        if (!GameCanvas.dragging) {
            GameCanvas.timeoutTicks = 2000;
        }

        int interpX = velX;
        int interpY = velY;

        // ease in over the first 13 steps
        age++;
        if (age < 13) {
            interpX = (age * velX) / 13;
            interpY = (age * velY) / 13;
        }

        if (!stepToNext()) {
            queueMove(0);
            return;
        }

        posX += interpX;
        posY += interpY;
        frameRate--;

        // Arrival happens only when frameRate reaches exactly 0 and both eased steps are non-zero.
        // Otherwise bit 4 is cleared while frames remain.
        if (frameRate != 0 || interpX == 0 || interpY == 0) {
            if (frameRate > 0) {
                flags &= -5;
                if (finish && ((flags & 24) == 0 || (flags & 2048) != 0)) {
                    updateBehavior();
                }
            }
        } else {
            velX = 0;
            velY = 0;
            state = 3;

            // Snap to the target so the rounding left by the eased integer steps does not build
            // up.
            if (!finish || (flags & 194) == 0) {
                posX = targetX;
                posY = targetY;
                GameCanvas.needsRedraw = false;

                // False means this sprite yielded to the selected unit, so the level promotion
                // below is skipped.
                if (!tryEngage()) {
                    return;
                }

                if ((flags & 24) != 0 && (player.flags & 256) == 0 && laneKey > level) {
                    GameCanvas.unitStats[index][28]++;
                }

                // Flags are replaced outright. 516 is 512|4, so bit 512 survives only on a
                // finishing move.
                flags = (finish && (flags & 512) != 0) ? 516 : 4;
                level = laneKey;

                // level takes the old laneKey, laneKey moves one past it, and speed is 128 per
                // level (level 3 gives 384). At level 4 laneKey stays 4.
                switch (laneKey) {
                    case 1:
                        laneKey = 2;
                        speed = 128;
                        break;
                    case 2:
                        laneKey = 3;
                        speed = 256;
                        break;
                    case 3:
                        laneKey = 4;
                        speed = 384;
                        break;
                    case 4:
                        speed = 512;
                        break;
                }

                if (finish && GameCanvas.isPlayerTurn) {
                    active3 = true;
                }
            }
        }

        GameCanvas.fillTable(animState, posX >> 7, posY >> 7);
    }

    private boolean tryEngage() {
        Sprite other = GameCanvas.findSelectedUnit();
        if (other == null || other.getLane() != laneKey) {
            return true;
        }

        // The roll |nextInt() % 5| lies in 0..4, so odds of 5 or more always engage and odds of 0
        // never do. Bit 4096 always skips engaging.
        int odds = Math.min(5, ammo2);
        if ((flags & 4096) != 0 || Math.abs(GameCanvas.random2.nextInt() % 5) >= odds) {
            // The message is centred horizontally at a quarter of the display height (>> 1 >> 1).
            GameCanvas.showMessage("^" + GameCanvas.lookupString(19333123), display.getWidth() >> 1, display.getHeight() >> 1 >> 1, 30, false);
            lastTargetId = slot2;
            return true;
        }

        yieldTo(other);
        return false;
    }

    /**
     * The exit point mirrors on x for the player's turn. Landscape, not the player's turn:
     * (-17920, 7680). The sprite is removed only if it lies within 512 units on both axes on the
     * exact tick frameRate reaches 0. That check never repeats.
     */
    private void updateRespawn() {
        posX += velX;
        posY += velY;
        GameCanvas.fillTable(animState, posX >> 7, posY >> 7);
        frameRate--;

        if (frameRate != 0) {
            return;
        }

        int dx = -((display.isLandscape() ? 16640 : 19200) + 1280);
        int dy = (display.isLandscape() ? 3840 : 8960) + 3840;
        if (GameCanvas.isPlayerTurn) {
            dx = 1280 + (display.isLandscape() ? 16640 : 19200);
            dy = 3840 + (display.isLandscape() ? 3840 : 8960);
        }

        if (dx <= posX + 512 && dx >= posX - 512 && dy <= posY + 512 && dy >= posY - 512) {
            // Clear the selection first so no selected reference to a removed sprite remains.
            if (this == GameCanvas.selectedUnit) {
                GameCanvas.selectedUnit = null;
            }
            GameCanvas.removeSprite(this);
            active2 = false;
            active = false;
        }
    }

    private void updateRelease() {
        posX += velX;
        posY += velY;
        GameCanvas.timeoutTicks = 2000;

        // Release ends once both coordinates turn positive. From four hits on, the sprite also
        // stops dead.
        if (posX > 0 && posY > 0) {
            frameRate = 0;
            if (hitCount < 4) {
                GameCanvas.setSpriteSequence(animState, 6, false);
            } else {
                velX = 0;
                velY = 0;
                GameCanvas.setSpriteSequence(animState, 7, false);
            }

            // Only slots 10 to 13 of sprites2 switch to waiting, and the selected unit is left
            // alone.
            for (int i = 10; i < 14; i++) {
                Sprite sp = GameCanvas.sprites2[i];
                if (sp != null && sp != GameCanvas.selectedUnit) {
                    sp.state = 6;
                    GameCanvas.setAnimationState(sp.animState, 4, 0, 0, false);
                }
            }

            state = 6;
        }

        GameCanvas.fillTable(animState, posX >> 7, posY >> 7);
    }

    private void updateWait() {
        int timeout = 2000;
        // timeoutTicks drops to 0 only after the sequence finishes. An unselected sprite returns
        // before storing it, leaving the global unchanged.
        if (GameCanvas.isSequenceFinished(animState)) {
            timeout = 0;
            if (this != GameCanvas.selectedUnit) {
                GameCanvas.startSequence(animState, 5);
                return;
            }
        } else {
            posX += velX;
            posY += velY;
        }
        GameCanvas.timeoutTicks = timeout;
    }

    /**
     * With a single neighbour, keyMask becomes 2 * level, with 6 remapped to 8, so levels 1, 2 and
     * 3 map to 2, 4 and 8. Otherwise it is cleared, except that keyMask 2 is kept at level 1.
     */
    private void updateDirection() {
        if (GameCanvas.countNeighbours(level, false) == 1) {
            keyMask = level << 1;
            if (keyMask != 6) {
                return;
            }
            keyMask = 8;
            return;
        }

        if (level != 1 || keyMask != 2) {
            keyMask = 0;
        }
    }

    public final void setIcon() {
        GameCanvas.startSequence(animState, 1);
    }

    /**
     * Distance is the integer root of the squared fixed-point offsets, shifted left 7 more, so
     * progress = root * 128 / 26496. For example, a root of 20700 gives 2649600, so progress is
     * 100. When laneKey equals level, the value is flipped to 128 - progress before the > 80 test.
     * With t == 0 (level 4) the test is skipped and the method always returns true.
     */
    private boolean updateProximity(int ahead, int lane, int t, int behavior) {
        boolean ok = true;
        int dx = ahead - posX;
        int dy = lane - posY;

        distance = integerSqrt(dx * dx + dy * dy);
        distance <<= 7;

        int progress = distance / 26496;
        speed = progress + t;

        int adjusted = progress;
        if (laneKey == level) {
            adjusted = 128 - progress;
        }

        if (GameCanvas.gameState == 3 && adjusted > 80 && t != 0) {
            boolean canAct = GameCanvas.hasActiveAtLevel(laneKey, this) && (laneKey != 4 || level != 3);
            if (canAct) {
                if ((flags & 32) == 0) {
                    ok = false;
                }
            } else if (player.targetX == targetX && player.targetY == targetY && player.active) {
                // Setting bit 32 makes queueMove ignore every later request for this sprite.
                // effectFired keeps the layer push and sequence change to once, and nothing in
                // this class clears it again.
                flags |= 32;
                if (animState[6] != behavior && !effectFired) {
                    effectFired = true;
                    switch (laneKey) {
                        case 1:
                            SceneRenderer.getInstance().pushLayerType(4);
                            break;
                        case 2:
                            SceneRenderer.getInstance().pushLayerType(5);
                            break;
                        case 3:
                            SceneRenderer.getInstance().pushLayerType(6);
                            break;
                        case 4:
                            SceneRenderer.getInstance().pushLayerType(7);
                            break;
                    }
                    GameCanvas.setSpriteSequence(animState, behavior, false);
                }
            }
        }

        return ok;
    }

    private boolean stepToNext() {
        int behavior;
        int speedValue;
        int nextX;
        int nextY;

        // Level 4 has no next waypoint. Passing t = 0 disables the engagement check in
        // updateProximity.
        if (level == 4) {
            nextX = 0;
            nextY = 0;
            speedValue = 0;
            behavior = -1;
        } else {
            if (level == 1) {
                nextX = 18560;
                nextY = -19456;
                speedValue = 128;
            } else if (level == 2) {
                nextX = 0;
                nextY = -38400;
                speedValue = 256;
            } else {
                nextX = -18560;
                nextY = -19456;
                speedValue = 384;
            }
            behavior = 2;
        }

        boolean ok = updateProximity(nextX, nextY, speedValue, behavior);
        return ok;
    }

    public final void render(Graphics g, Graphics3D g3d) {
        g.setClip(0, 0, display.getWidth(), display.getHeight());

        switch (slot) {
            case 0: {
                if (GameCanvas.gameState != 50) {
                    // Spins 30 degrees a frame and wraps after 330, so a full turn takes 12
                    // frames.
                    heading = heading > 320 ? 0 : heading + 30;
                }
                GameCanvas.fillTable(animState, posX >> 7, posY >> 7);

                int scale;
                if (GameCanvas.gameState == 21) {
                    scale = display.getValue(452);
                    GameCanvas.flashPending = true;
                    GameCanvas.isDebugDraw = true;
                } else {
                    scale = (GameCanvas.gameState == 3 || GameCanvas.gameState == 50) ? display.getValue(450) : display.getValue(451);
                }
                GameCanvas.billboards[1].drawScaled(g3d, posX / 128.0F, posZ / 128.0F, posY / 128.0F, heading, scale / 100.0F);
                return;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                if (GameCanvas.gameState == 3 && !GameCanvas.isPlayerTurn) {
                    if (active4 || (!GameCanvas.activePlayer.active && (flags & 8704) == 8704)) {
                        GameCanvas.billboards[8].draw(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F);
                    } else if (active3 || (flags & 2097152) != 0) {
                        GameCanvas.billboards[9].drawScaled(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F, 0.36799997F);
                    }
                }

                if (slot == 2) {
                    GameCanvas.buttons[3].setTexture(GameCanvas.textures[2]);
                } else {
                    GameCanvas.buttons[3].setTexture(GameCanvas.textures[GameCanvas.activeTeam]);
                }

                updateHeading();
                break;
            }

            case 10: {
                if (GameCanvas.gameState != 50) {
                    if (animState[6] == 1) {
                        switch (level) {
                            case 1:
                                // angleOf uses 1024 units per turn. Multiplying before dividing
                                // keeps precision, so 256 becomes 90 degrees.
                                heading = angleOf(0 - posX, 0 - posY) * 360 / 1024;
                                break;
                            case 2:
                                heading = angleOf(18560 - posX, -19456 - posY) * 360 / 1024;
                                break;
                            case 3:
                                heading = angleOf(0 - posX, -38400 - posY) * 360 / 1024;
                                break;
                            case 4:
                                heading = angleOf(18560 - posX, 19456 - posY) * 360 / 1024;
                                break;
                            default:
                                break;
                        }
                        // This break leaves the slot switch, so sequence 1 never falls back to
                        // facing the target.
                        break;
                    }

                    if (state == 5) {
                        heading = 270;
                    } else if (laneKey == 4) {
                        heading = angleOf(18560 - posX, 19456 - posY) * 360 / 1024;
                    } else if (targetX != posX || targetY != posY) {
                        heading = angleOf(targetX - posX, targetY - posY) * 360 / 1024;
                    }
                }
                break;
            }

            case 14: {
                if (GameCanvas.gameMode == 3 && (GameCanvas.nextState2 == 9 || GameCanvas.nextState2 == 70)) {
                    GameCanvas.addSprite(posX / 128.0F, (posZ + display.getValue(56)) / 128.0F, posY / 128.0F, 7.5f);
                } else if ((GameCanvas.gameMode == 2 && GameCanvas.nextState2 == 21) || (GameCanvas.gameMode == 3 && GameCanvas.nextState2 == 15 && GameCanvas.gameState == 12)) {
                    GameCanvas.addSprite(posX / 128.0F, posZ / 128.0F, posY / 128.0F, 7.5f);
                }

                if (GameCanvas.gameMode == 3 && GameCanvas.nextState2 == 15 && GameCanvas.gameState != 12 && GameCanvas.isPlayerTurn) {
                    if (GameCanvas.gameState == 7 && GameCanvas.bossSprite.state == 2) {
                        GameCanvas.billboards[8].drawScaled(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F, 0.25f);
                    } else {
                        GameCanvas.billboards[9].drawScaled(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F, 0.25f);
                    }
                }
                break;
            }

            case 15: {
                if (GameCanvas.gameState != 1 && GameCanvas.gameState != 48 || (GameCanvas.gameState == 1 && (GameCanvas.loadStep >= 6 || (GameCanvas.loadStep == 0 && GameCanvas.nextState == 48)))) {
                    actionFlag++;
                }

                float restOffsetX = display.getValue(435);
                float restOffsetY = display.getValue(436);
                float actOffsetX = restOffsetX;
                float actOffsetY = restOffsetY;

                // blend the offset between the rest and action values as the animation advances
                if (animState[6] == 0) {
                    // The offset blends from rest to action over frames 6 to 13 and is clamped at
                    // 8 steps. Frame 9 gives blend 4, which is halfway.
                    int blend = animState[8] - 5;
                    if (blend > 0) {
                        if (blend > 8) {
                            blend = 8;
                        }
                        actOffsetX = display.getValue(435) + (display.getValue(437) - display.getValue(435)) * blend / 8.0f;
                        actOffsetY = display.getValue(436) + (display.getValue(438) - display.getValue(436)) * blend / 8.0f;
                    }
                } else if (animState[6] == 2) {
                    // Sequence 2 blends back from action to rest over frames 4 to 13. Before frame
                    // 4 it holds the action offset.
                    int blend = animState[8] - 3;
                    if (blend > 0) {
                        if (blend > 10) {
                            blend = 10;
                        }
                        actOffsetX = display.getValue(437) + (display.getValue(435) - display.getValue(437)) * blend / 10.0f;
                        actOffsetY = display.getValue(438) + (display.getValue(436) - display.getValue(438)) * blend / 10.0f;
                    } else {
                        actOffsetX = display.getValue(437);
                        actOffsetY = display.getValue(438);
                    }
                } else if (animState[6] == 4) {
                    actOffsetX = display.getValue(437);
                    actOffsetY = display.getValue(438);
                }

                float px = posX / 128.0F;
                // The x offset is mirrored by facing. The depth offset is not.
                px = (facing == 1) ? (px + actOffsetX) : (px - actOffsetX);
                float pz = posY / 128.0F + actOffsetY;
                GameCanvas.addSprite(px, 0.0f, pz, 7.5f);
                if (GameCanvas.gameState != 65 && GameCanvas.gameState != 16 && GameCanvas.gameState != 17 && GameCanvas.gameState != 63 && GameCanvas.gameState != 64) {
                    GameCanvas.isDebugDraw = true;
                }
                break;
            }

            default:
                break;
        }

        GameCanvas.fillTable(animState, posX >> 7, posY >> 7);
        if (effect != null) {
            GameCanvas.advanceAnimation(animState);
            effect.render(g3d, effect.frameFor(0, animState[6], animState[8]), posX / 128.0F, posZ / 128.0F, posY / 128.0F, heading, scale, facing == 1);
        }
    }

    /**
     * The trail keeps at most two samples. pendingCount indexes the oldest one, and each segment
     * emits 1 + sub points with increasing size.
     */
    public final void drawTrail() {
        int trailColor = 15196898;
        int trailLen = GameCanvas.gameState == 21 ? display.getValue(452) : ((GameCanvas.gameState == 3 || GameCanvas.gameState == 50) ? display.getValue(450) : display.getValue(451));

        float tx = 0.0f;
        float ty = 0.0f;
        float tz = 0.0f;
        float px = 0.0f;
        float pz = 0.0f;
        float fz = 0.0f;
        float step = 0.0f;
        float distance = 0.0f;
        int sub = 8;

        // Fewer interpolated points are drawn per segment in layer modes 1 and 2.
        switch (SceneRenderer.getInstance().getTopLayer().mode) {
            case 2:
                sub = 4;
                break;
            case 1:
                sub = 2;
                break;
        }

        // For example, trailLen 50 with sub 8 and two samples gives step 40 / (100 * 17), about
        // 0.0235.
        step = (trailLen - 10) / (100.0f * (sub * GameCanvas.inputLatch + 1));

        // On the first call inputLatch is 0, so nothing is drawn and only the first sample is
        // stored.
        for (int i = 0; i < GameCanvas.inputLatch; i++) {
            tx = GameCanvas.trailX[(GameCanvas.pendingCount + i) % 2] / 128.0f;
            ty = GameCanvas.trailY[(GameCanvas.pendingCount + i) % 2] / 128.0f;
            tz = GameCanvas.trailZ[(GameCanvas.pendingCount + i) % 2] / 128.0f;

            distance += step;
            GameCanvas.addSpriteFull(tx, ty, tz, distance, trailColor, 255);

            // The last stored sample joins the current position so the trail reaches the sprite.
            if (i == GameCanvas.inputLatch - 1) {
                px = posX / 128.0f - tx;
                pz = posZ / 128.0f - ty;
                fz = posY / 128.0f - tz;
            } else {
                px = GameCanvas.trailX[(GameCanvas.pendingCount + i + 1) % 2] / 128.0f - tx;
                pz = GameCanvas.trailY[(GameCanvas.pendingCount + i + 1) % 2] / 128.0f - ty;
                fz = GameCanvas.trailZ[(GameCanvas.pendingCount + i + 1) % 2] / 128.0f - tz;
            }

            // interpolated points between this sample and the next one
            for (int j = 1; j <= sub; j++) {
                float f = j / (sub + 1.0f);
                GameCanvas.addSpriteFull(tx + px * f, ty + pz * f, tz + fz * f, distance, trailColor, 255);
                distance += step;
            }
        }

        GameCanvas.renderSprites(1, true);
        GameCanvas.inputLatch++;

        // Once two samples exist, the oldest is overwritten and pendingCount advances. This keeps
        // inputLatch capped at 2.
        if (GameCanvas.inputLatch > 2) {
            GameCanvas.inputLatch = 2;
            GameCanvas.trailX[GameCanvas.pendingCount] = posX;
            // posZ is stored as the trail's y and posY as its z, matching the (x, height, depth)
            // order used for drawing.
            GameCanvas.trailY[GameCanvas.pendingCount] = posZ;
            GameCanvas.trailZ[GameCanvas.pendingCount] = posY;
            GameCanvas.pendingCount = (GameCanvas.pendingCount + 1) % 2;
        } else {
            GameCanvas.trailX[GameCanvas.inputLatch - 1] = posX;
            GameCanvas.trailY[GameCanvas.inputLatch - 1] = posZ;
            GameCanvas.trailZ[GameCanvas.inputLatch - 1] = posY;
        }
    }

    /**
     * Only slot 0 has a reset. Placing it in state 8 hands it to stepMovement.
     */
    public final void resetForLevel() {
        switch (slot) {
            case 0:
                frameCounter = 0;
                state = 8;
                flags = 0;
                active2 = false;
                active = false;
                halved = false;
                posX = display.getValue(440) << 7;
                posY = (display.getValue(433) << 7) + (display.getValue(442) << 7);
                posZ = display.getValue(441) << 7;
                velY = 0;
                GameCanvas.coinCount = 0;
                GameCanvas.cursorY = 0;
                animState[14] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Picks zone weights from the attackPower and allyCount pair. Any pair not listed returns
     * without calling pickTargetZone.
     */
    private void applyRankStats() {
        int r1;
        int r2;
        int r3;
        int r4;

        if ((GameCanvas.attackPower == 0 && GameCanvas.allyCount == 0) || (GameCanvas.attackPower == 0 && GameCanvas.allyCount == 1) ||
                (GameCanvas.attackPower == 1 && GameCanvas.allyCount == 1) || (GameCanvas.attackPower == 2 && GameCanvas.allyCount == 1) ||
                (GameCanvas.attackPower == 1 && GameCanvas.allyCount == 0)) {
            r1 = 25; r2 = 35; r3 = 15; r4 = 15;
        } else if ((GameCanvas.attackPower == 2 && GameCanvas.allyCount == 0) || (GameCanvas.attackPower == 3 && GameCanvas.allyCount == 1)) {
            r1 = 25; r2 = 40; r3 = 20; r4 = 10;
        } else if (GameCanvas.attackPower == 3 && GameCanvas.allyCount == 0) {
            r1 = 30; r2 = 40; r3 = 20; r4 = 5;
        } else if (GameCanvas.attackPower == 0 && GameCanvas.allyCount == 2) {
            r1 = 5; r2 = 10; r3 = 15; r4 = 45;
        } else if (GameCanvas.attackPower == 1 && GameCanvas.allyCount == 2) {
            r1 = 5; r2 = 10; r3 = 25; r4 = 35;
        } else if (GameCanvas.attackPower == 2 && GameCanvas.allyCount == 2) {
            r1 = 10; r2 = 20; r3 = 35; r4 = 25;
        } else if (GameCanvas.attackPower == 3 && GameCanvas.allyCount == 2) {
            r1 = 20; r2 = 30; r3 = 25; r4 = 20;
        } else {
            return;
        }

        pickTargetZone(r1, r2, r3, r4);
    }
}
