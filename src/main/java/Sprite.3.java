/**
 * An object on the playing field. {@link #update()} advances it by one frame according to
 * its slot and its current state.
 */
public final class Sprite {

    public static byte[] angleTable;
    public int slot;
    public int slot2;
    public int posX;
    public int posY;
    public int posZ;
    public int velX;
    public int velY;
    public int velZ;
    public int targetX;
    public int targetY;
    public int groupId;
    public int aimAngle;
    public static int cursorX;
    public static int cursorY;
    public static int frameIndex;
    public static int hitY;
    public static int frameTick;
    public static int finalStage;
    public static int actionFlag;
    public static String statusText;
    public static int difficulty;
    public static int bounceCount;
    public static int clipX;
    public static int clipY;
    public static int clipZ;
    public static int fireCooldown;
    public static int reloadTimer;
    public static int altitude;
    public static int fallStep;
    public static int driftX;
    public static int driftZ;
    public int distance;
    public int frameRate;
    public int age;
    public int state;
    public int flags;
    public int level;
    public int ammo;
    public int lastAction;
    public int keyMask;
    public boolean halved;
    public boolean active;
    public boolean active2;
    public boolean active3;
    public boolean active4;
    public boolean crashed;
    public boolean invulnerable;
    public int[] animState;
    /**
     * 0 means not yet decided. 1 is the central landing window, and 2 is any other landing.
     */
    public static int landingZone = 0;
    /**
     * -1 means no thrower. It is set back to -1 when a flight ends.
     */
    public static int throwerIndex = -1;
    public static int hitCount;
    public static int roundCount;
    public static int roundTimer;
    public static int roundScore;
    public static int flightTicks;
    public static int aggression;
    public static int randomHitChance;
    public static int ammo2;
    public static int ammo3;
    public static boolean groundHit;
    /**
     * Scale out of 128 for throws on the computer's turn. 128 or more leaves the throw unchanged.
     */
    public static int powerScale = 64;
    public static Sprite player;
    public static int[] scratchPoint = new int[2];
    public static int lastTargetId = -1;
    public int skill;
    public int rank;
    public int attackCooldown;
    public int buildTime;
    public int throwPower;
    public int handedness;
    public int stamina;
    public static Layout layoutManager;
    private boolean effectFired = false;

    /**
     * Runs one frame. The slot picks the role, and the state and flags pick the step. Several
     * cases fall through so that setup and the first frame of movement happen together.
     */
    public final void update() {
        switch (slot) {
        case 0: {
            switch (state) {
            case 0:
                switch (flags) {
                case 1:
                    playEffect(67);
                    break;
                case 2:
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 1:
                switch (flags) {
                case 1:
                    playEffect(59);
                    beginCurve();
                    break;
                case 2:
                    releaseCurve();
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 2:
                switch (flags) {
                case 1:
                    playEffect(57);
                    beginSinker();
                    break;
                case 2:
                    releaseSinker();
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 3:
                switch (flags) {
                case 1:
                    playEffect(56);
                    beginSlider();
                    break;
                case 2:
                    releaseSlider();
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 4:
                switch (flags) {
                case 1:
                    playEffect(75);
                    break;
                case 2:
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 5:
                switch (flags) {
                case 1:
                    playEffect(57);
                    beginRiser();
                    break;
                case 2:
                    releaseRiser();
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 6:
                switch (flags) {
                case 1:
                    playEffect(52);
                    beginFork();
                    break;
                case 2:
                    releaseFork();
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 7:
                switch (flags) {
                case 1:
                    playEffect(59);
                    beginShoot();
                    break;
                case 2:
                    releaseShoot();
                    finishPitch();
                    break;
                default:
                    break;
                }
                break;
            case 10: {
                // pick the throw target from the direction flags
                if ((flags & 0x40) != 0) {
                    targetX = 0;
                    targetY = 0;
                } else if ((flags & 8) != 0) {
                    targetX = 18560;
                    targetY = -19456;
                } else if ((flags & 0x10) != 0) {
                    targetX = 0;
                    targetY = -38400;
                } else if ((flags & 0x20) != 0) {
                    targetX = -18560;
                    targetY = -19456;
                } else if ((flags & 0x800) != 0) {
                    targetX = 0;
                    targetY = -17920;
                }
                active = true;
                // Switching to state 9 makes later frames skip this setup. The fall-through runs
                // the first flight frame in this same update.
                state = 9;
                // On the computer's turn a powerScale below 128 weakens the throw by
                // powerScale/128. With the default 64, a throwPower of 1000 becomes 500.
                if (powerScale < 128 && !Game.isPlayerTurn) {
                    // throwerIndex must already index sprites2 here. Its resting value of -1 would
                    // throw an exception.
                    setFlightSpeed(Game.sprites2[throwerIndex].throwPower * powerScale >> 7);
                } else {
                    setFlightSpeed(Game.sprites2[throwerIndex].throwPower);
                }
                posZ = 3072;
                if (Game.sprites2[throwerIndex].canCatch()) {
                    // Gravity takes 34 per frame. A launch speed of 34·frameRate/2 brings the ball
                    // back to its launch height after about frameRate frames, and 26 gives a
                    // flatter, shorter arc. For example, frameRate 20 gives 20 * -34 = -680, then
                    // -340, then 340.
                    velZ = Math.abs(frameRate * -26 >> 1);
                } else {
                    velZ = Math.abs(frameRate * -34 >> 1);
                }
                if (powerScale < 128 && !Game.isPlayerTurn) {
                    velZ = velZ * powerScale >> 7;
                }
            }
            // fall through
            case 9: {
                boolean bounceHit = false;
                if ((flags & 0x400) == 0 && hitCount > 0 && Game.difficulty2 != 5) {
                    Game.hitDisplayTimer = 2000;
                }
                if (!Game.isPlayerTurn && (flags & 0x100) != 0
                        && (Game.currentRound() < 7 || Game.selectedFielder.slot < 7)
                        && (Game.chasingIndex == 0 || Game.sprites2[Game.chasingIndex].posY > posY)) {
                    Sprite target;
                    if ((flags & 1) != 0) {
                        target = Game.findNearest(cursorX, cursorY, 1, 9);
                        if (target != Game.selectedFielder) {
                            int targetDist = (cursorX - target.posX) * (cursorX - target.posX)
                                    + (cursorY - target.posY) * (cursorY - target.posY);
                            int selectedDist = (cursorX - Game.selectedFielder.posX) * (cursorX - Game.selectedFielder.posX)
                                    + (cursorY - Game.selectedFielder.posY) * (cursorY - Game.selectedFielder.posY);
                            // This keeps the current fielder unless another one is closer by at
                            // least 10 in squared distance, so selection does not flicker between
                            // two fielders at nearly equal range.
                            if (selectedDist - targetDist < 10) {
                                target = Game.selectedFielder;
                            }
                        }
                    } else {
                        target = Game.findNearest(posX, posY, 1, 9);
                    }
                    if (target.canCatch() && target != Game.selectedFielder && Game.zoneAt(frameIndex, hitY) != 0) {
                        Game.clearSelection();
                        Game.chasingIndex = 0;
                        if (Game.controlMode == 0) {
                            target.active3 = true;
                        }
                    }
                }
                // A zone of -1 means no lookup has been made yet. The landing code below reuses a
                // zone found by the early-touchdown check instead of calling zoneAt again.
                int zone = -1;
                // 4353 is 0x1101, so bits 0x1000, 0x100 and 1 must all be set. Clearing 0x1000 at
                // once makes this early-touchdown check run at most once per flight, and only
                // while the ball is descending below 3456.
                if (posZ + velZ < 3456 && velZ < 0 && (flags & 0x1101) == 4353) {
                    flags &= ~0x1000;
                    if ((zone = Game.zoneAt(posX, posY)) == 1 || zone == 0) {
                        posZ = 128;
                    }
                }
                if (posZ > 128) {
                    if (Game.difficulty2 != 5 && (flags & 1) != 0 && !Game.isPlayerTurn) {
                        animState[14] = Math.min(5, frameRate >> 4);
                    }
                    velZ -= 34;
                    posZ += velZ;
                } else {
                    // 257 is 0x101, so both bit 0x100 and bit 1 must be set. Bit 1 is cleared at
                    // the end of this block, so the landing outcome is decided only on the first
                    // touchdown.
                    if ((flags & 0x101) == 257) {
                        Game.livesPerPlayer[0] = 0;
                        Game.livesPerPlayer[1] = 0;
                        Game.livesPerPlayer[2] = 0;
                        if (zone == -1) {
                            zone = Game.zoneAt(posX, posY);
                        }
                        if (zone == 1 || !isInPlay()) {
                            Game.finishPlay(true);
                            return;
                        }
                        if (zone != 2 && zone != 4) {
                            if (zone == 0) {
                                Game.handleOutOfPark();
                                return;
                            }
                            if (Game.difficulty2 == 5) {
                                Game.handleLanding();
                            } else {
                                bounceHit = true;
                            }
                            groundHit = true;
                        } else {
                            Game.finishPlay(false);
                        }
                    }
                    // bounce off the ground and slow down
                    velZ = -(velZ * 50 >> 7);
                    if (velZ > 433) {
                        velZ = 433;
                    }
                    posZ += velZ;
                    int oldVelX = velX;
                    int oldVelY = velY;
                    // Keeps 110/128 (about 86%) of the ground speed per bounce. The arithmetic
                    // shift rounds toward negative infinity, so small negative values never
                    // shrink: -6 * 110 = -660, and -660 >> 7 = -6.
                    velX = velX * 110 >> 7;
                    velY = velY * 110 >> 7;
                    // friction stalls on small values, so nudge them toward zero
                    if (oldVelX == velX && velX != 0) {
                        if (velX < 0) {
                            velX = velX + 1;
                        } else {
                            velX = velX - 1;
                        }
                    }
                    if (oldVelY == velY && velY != 0) {
                        if (velY < 0) {
                            velY = velY + 1;
                        } else {
                            velY = velY - 1;
                        }
                    }
                    if (Math.abs(velX) < 5) {
                        velX = 0;
                    }
                    if (Math.abs(velY) < 5) {
                        velY = 0;
                    }
                    if (velX == 0 && velY == 0) {
                        Game.setAnimation(animState, 5);
                    } else {
                        // The shift applies to the sum, because + binds tighter than >>. With velX
                        // = 300 and velY = -100, speed is 400 >> 1 = 200.
                        int speed = Math.abs(velX) + Math.abs(velY) >> 1;
                        if (speed <= 50) {
                            animState[14] = 3;
                        } else if (speed <= 200) {
                            animState[14] = 2;
                        }
                    }
                    flags &= ~1;
                }
                // Keeps the ball from ever resting below the ground height of 128 before the move
                // and the wall tests.
                if (posZ < 128) {
                    posZ = 128;
                }
                posY += velY;
                posX += velX;
                // Positions are fixed-point with 128 units per cell. The bounds check and the
                // thrower distance both work in cells.
                int cellX = posX >> 7;
                int cellY = posY >> 7;
                if ((flags & 0x101) == 257
                        && !(cellY > -1000 && cellX > -675 && cellX < 675 && cellY < 160)) {
                    if (isInPlay()) {
                        Game.handleOutOfPark();
                        return;
                    }
                    Game.finishPlay(true);
                    return;
                }
                if (Game.difficulty2 != 5) {
                    for (int idx = 1; idx <= 9; idx++) {
                        Sprite fielder = Game.sprites2[idx];
                        if (throwerIndex != fielder.slot) {
                            // Default reach is 1280 sideways and 4096 in height. Pose 7 doubles
                            // the sideways reach, and pose 6 raises the height to 5376.
                            int reachZ = 4096;
                            int reach = 1280;
                            int pose;
                            if ((pose = fielder.animState[6]) == 7) {
                                reach = 2560;
                            } else if (pose == 6) {
                                reachZ = 5376;
                            }
                            // Fielder 1 ignores the ball while player.flags is 16 or 64. Fielder 6
                            // takes it under flags 16 only when its zone is 2.
                            if (posZ <= reachZ && (idx != 1 || player.flags != 16 && player.flags != 64)
                                    && (idx != 6 || player.flags != 16 || fielder.getZone() == 2)) {
                                if (posX >= fielder.posX - reach && posX <= fielder.posX + reach
                                        && posY <= fielder.posY + 2048 && posY >= fielder.posY - 2048) {
                                    if (throwerIndex > 0) {
                                        int dx = cellX - (Game.sprites2[throwerIndex].posX >> 7);
                                        int dy = cellY - (Game.sprites2[throwerIndex].posY >> 7);
                                        // This compares squared lengths. The ball must be more
                                        // than half of distance cells from the thrower before
                                        // anyone can touch it, so a fielder cannot take his own
                                        // throw. For example, distance = 40 gives 1600 >> 2 = 400,
                                        // which means beyond 20 cells.
                                        if (dx * dx + dy * dy > distance * distance >> 2) {
                                            fielder.onBallContact();
                                            // break stops the scan, so at most one fielder
                                            // receives onBallContact per frame, the lowest index
                                            // first.
                                            break;
                                        }
                                    } else if (fielder.slot != 2 || posY < 0 || velZ <= 0) {
                                        fielder.onBallContact();
                                        break;
                                    }
                                } else {
                                    int offX = fielder.posX - posX;
                                    int offY = fielder.posY - posY;
                                    if (Math.abs(offX) < 3200 && Math.abs(offY) < 3200 && posZ < 4096) {
                                        int prevOffX = fielder.posX - (posX - velX);
                                        int prevOffY = fielder.posY - (posY - velY);
                                        // the ball passed the fielder during this frame
                                        if (offX > 0 && prevOffX < 0 || offX < 0 && prevOffX > 0
                                                || offY > 0 && prevOffY < 0 || offY < 0 && prevOffY > 0) {
                                            // The ball's path is the line a·x + b·y + c = 0
                                            // through (posX, posY) with direction (velX, velY).
                                            // Here a = -velY and b = velX, and c is chosen so the
                                            // ball's own position gives zero.
                                            long lineA = -velY;
                                            long lineB = velX;
                                            long lineC = -(posY * velX - posX * velY);
                                            long fielderX = fielder.posX;
                                            long fielderY = fielder.posY;
                                            // distance from the fielder to the ball's path
                                            long lineDist = lineA == 0L && lineB == 0L
                                                    ? isqrt((int) ((fielderX - posX) * (fielderX - posX)
                                                    + (fielderY - posY) * (fielderY - posY)))
                                                    : Math.abs(lineA * fielderX + lineB * fielderY + lineC)
                                                    / isqrt((int) (lineA * lineA + lineB * lineB));
                                            if (lineDist < 1280L) {
                                                if (throwerIndex <= 0) {
                                                    fielder.onBallContact();
                                                    break;
                                                }
                                                int dx = cellX - (Game.sprites2[throwerIndex].posX >> 7);
                                                int dy = cellY - (Game.sprites2[throwerIndex].posY >> 7);
                                                if (dx * dx + dy * dy > distance * distance >> 2) {
                                                    fielder.onBallContact();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (hitsWall()) {
                    if (!isInPlay() && (flags & 0x101) == 257) {
                        Game.finishPlay(true);
                        bounceHit = false;
                    } else if ((flags & 0x101) == 257) {
                        if (Game.difficulty2 == 5) {
                            Game.handleLanding();
                        } else {
                            bounceHit = true;
                        }
                    }
                    groundHit = true;
                    // Clearing bit 1 here means a later ground touch will not run the
                    // first-landing logic again.
                    flags &= ~1;
                    // reflect the velocity on the wall normal
                    int[] velocity = {velX, velY};
                    int[] normal = Game.wallNormal(posX, posY);
                    stepBack();
                    scaleBy(dot(velocity, normal) << 1, normal);
                    subtract(velocity, normal);
                    velX = velocity[0] >> 2;
                    velY = velocity[1] >> 2;
                }
                if (bounceHit) {
                    Game.registerHit();
                }
                // This is a post-decrement, so the old value is compared and frameRate drops by
                // one every flight frame. The flight ends after the counter has passed -10.
                if (frameRate-- < -10 || posZ < 128 && Math.abs(velY) < 384 && Math.abs(velX) < 384) {
                    throwerIndex = -1;
                    frameRate = -1;
                    // 0xf8 covers the direction bits 8, 0x10, 0x20, 0x40 and also 0x80.
                    if ((flags & 0xf8) != 0) {
                        Sprite catcher = Game.findNearest(player.posX, player.posY, 1, 9);
                        catcher.moveTo(player.posX, player.posY);
                        catcher.flags = 128;
                        flags = 512;
                    }
                }
                return;
            }
            case 11:
                // Speed scales by (175 − cellY) / 175: full at cell 0 and zero at cell 175. At
                // cell 87, velX * -88 / -175 is about half. Multiplying before dividing keeps
                // integer precision.
                posX += velX * ((posY >> 7) - 175) / -175;
                posY += velY * ((posY >> 7) - 175) / -175;
                velZ -= 34;
                posZ += velZ;
                if (posZ <= 128) {
                    velZ = -(velZ * 50 >> 7);
                    posZ = 128;
                }
                return;
            case 12: {
                flightTicks = 17;
                if (Game.bossSprite.handedness == 1) {
                    targetX = (layoutManager.getValue(432) << 7) + (layoutManager.getValue(443) << 7);
                } else {
                    targetX = (layoutManager.getValue(431) << 7) + (layoutManager.getValue(444) << 7);
                }
                targetY = (layoutManager.getValue(433) << 7) + (layoutManager.getValue(446) << 7);
                groupId = layoutManager.getValue(445) << 7;
                posX = 768;
                posY = layoutManager.getValue(448) << 7;
                posZ = 2432;
                // setFlightSpeed must run first, because the next two lines divide by frameRate
                // and a zero would throw.
                setFlightSpeed(1400);
                velZ = (groupId - posZ) / frameRate;
                // This is twice the height change per frame, spread over flightTicks >> 1 = 8
                // ticks.
                fallStep = (groupId - posZ << 1) / frameRate / (flightTicks >> 1);
                // The loop runs (17 >> 1) + 1 = 9 times. Negating fallStep afterwards makes velZ
                // shrink back by the same steps during flight.
                for (int tick = flightTicks >> 1; tick >= 0; tick--) {
                    velZ += fallStep;
                }
                fallStep = -fallStep;
                state = 13;
                Game.playAnimation(Game.sprites2[16].animState, 2, false);
            }
            // fall through
            case 13:
                // Starting from 17, ticks 16 to 11 only wait. The ball moves only once flightTicks
                // reaches 6 or less.
                if (--flightTicks > 10) {
                    return;
                }
                if (flightTicks == 0) {
                    Game.playAnimation(Game.bossSprite.animState, 2, false);
                    Game.playAnimation(Game.sprites2[16].animState, 0, true);
                }
                if (!Game.skipLanding && Game.batter.animState[6] == 0 && Game.difficulty2 == 5) {
                    Game.handleLanding();
                }
                if (flightTicks <= 6) {
                    velZ += fallStep;
                    posY += velY;
                    // The sprite returns as soon as it passes targetY. posX and posZ are not
                    // advanced on that last frame.
                    if (posY < targetY) {
                        Game.sprites2[15].active4 = true;
                        Game.bossSprite.state = 4;
                        Game.loadStep = 0;
                        onReturned();
                        return;
                    }
                    posX += velX;
                    posZ += velZ;
                    active = true;
                }
                return;
            default:
                break;
            }
            int speedScale = posY >> 7;
            Sprite sprite10 = Game.batter;
            if (inCenterRect(posX, posZ) || landingZone == 1) {
                if (sprite10.animState[6] == 2 && speedScale >= -4 && speedScale <= 4) {
                    chooseShot(true, 0);
                    return;
                }
                if (sprite10.animState[6] == 0) {
                    if (Game.isPlayerTurn) {
                        boolean charge = sprite10.animState[8] == 2 && speedScale >= -2
                                && speedScale <= (Game.animationPhase == 0 ? 14 : 11);
                        boolean stand = sprite10.animState[8] == 3 && speedScale >= -7 && speedScale <= 7;
                        boolean charge2 = sprite10.animState[8] == 4
                                && speedScale >= -(Game.animationPhase == 0 ? 14 : 11) && speedScale <= 2;
                        // Extends the timing window: an action inside [frameTick, finalStage] also
                        // accepts a speedScale past the normal upper limit.
                        if (actionFlag - sprite10.animState[8] - 1 >= frameTick
                                && actionFlag - sprite10.animState[8] - 1 <= finalStage) {
                            if (!charge && sprite10.animState[8] == 2 && speedScale >= (Game.animationPhase == 0 ? 14 : 11)) {
                                charge = true;
                            } else if (!stand && sprite10.animState[8] == 3 && speedScale >= 7) {
                                stand = true;
                            } else if (!charge2 && sprite10.animState[8] == 4) {
                                charge2 = true;
                            }
                        }
                        if (difficulty > 3) {
                            boolean isHit = sprite10.rank > 15 && sprite10.skill > 15;
                            byte cellClass = classifyCell(posX, posZ);
                            int lane = 2;
                            // Cell classes 1, 4, 7 and 3, 6, 9 map to the outer lanes, mirrored by
                            // handedness. Every other class uses lane 2.
                            if (cellClass != 1 && cellClass != 4 && cellClass != 7) {
                                if (cellClass == 3 || cellClass == 6 || cellClass == 9) {
                                    lane = sprite10.handedness == 0 ? 3 : 1;
                                }
                            } else {
                                lane = sprite10.handedness != 0 ? 3 : 1;
                            }
                            if (isHit && lane == 1 && (charge || stand) || lane == 2 && (charge2 || charge)
                                    || lane == 3 && (charge2 || stand) || !isHit && stand) {
                                chooseShot(false, sprite10.animState[8] - 1);
                                return;
                            }
                        } else if (charge2 || stand || charge) {
                            chooseShot(false, sprite10.animState[8] - 1);
                            return;
                        }
                    } else if (sprite10.animState[8] == 3
                            && Math.abs(Game.random2.nextInt() % 100) < randomHitChance) {
                        chooseShot(false, 1 + Math.abs(Game.random2.nextInt() % 3));
                        return;
                    }
                }
            }
            if (Game.isPlayerTurn && actionFlag >= frameTick - 1 - 1 && actionFlag <= finalStage - 1
                    && landingZone == 0 && Game.animationPhase != 3 && sprite10.animState[6] != 4
                    && sprite10.animState[6] != 5) {
                Game.isDebugRed = true;
            }
            if (posY >= 0 && landingZone == 0) {
                if (sprite10.animState[6] == 1 && ((sprite10.handedness == 1 && Game.animTick > 1216 && Game.animTick < 1984
                        || sprite10.handedness == 0 && Game.animTick < -1216 && Game.animTick > -1984)
                        && Game.colorG > -128 && Game.colorG < 2944
                        || (sprite10.handedness == 1 && Game.animTick > 1024 && Game.animTick < 1216
                        || sprite10.handedness == 0 && Game.animTick < -1024 && Game.animTick > -1216)
                        && Game.colorG > 2176 && Game.colorG < 2944)) {
                    Game.dispose();
                    Game.clearSpriteFlags();
                    Game.loading = true;
                    Game.setState(36);
                    return;
                }
                Game.playAnimation(Game.sprites2[16].animState, 1, false);
                // landingZone 1 is the narrow window |animTick| <= 384 with colorG in 768..2048.
                // Everything else becomes 2, so this block runs only while landingZone is still 0.
                landingZone = Game.animTick <= 384 && Game.animTick >= -384
                        && Game.colorG <= 2048 && Game.colorG >= 768 ? 1 : 2;
            }
            // posY started at getValue(448) << 7 in case 12, so in cells this test means the
            // sprite has reached its starting row again.
            if (speedScale >= layoutManager.getValue(448) << 7 >> 7) {
                if (Game.startShot() == 0) {
                    return;
                }
                // Resetting landingZone and flags before state 12 lets the next shot start from a
                // clean state.
                landingZone = 0;
                flags = 0;
                state = 12;
                player.active = false;
                halved = false;
                animState[14] = 1;
                return;
            }
            break;
        }

        case 1:
            // With difficulty2 set to 5, slot 1 only idles. Otherwise it falls through to the
            // other fielders.
            if (Game.difficulty2 == 5) {
                if (animState[6] != 1) {
                    flags = 0;
                    state = 0;
                    animState[6] = 1;
                }
                return;
            }
            // fall through
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9: {
            if (active4) {
                player.crashed = true;
            }
            if (Game.screenStage == 3) {
                refreshSound();
                return;
            }
            int n = getZone();
            if (active4) {
                if ((flags & 0x1000) != 0) {
                    if (Game.loadLevelTables(animState)) {
                        refreshSound();
                    }
                } else {
                    // Sprites 10 to 13 are scanned. lastTargetId excludes one of them only for
                    // this pass, because it is reset right after the loop.
                    for (int k = 10; k < 14; k++) {
                        Sprite sprite3 = Game.sprites2[k];
                        if (sprite3 != null && (sprite3.flags & 0x3000) == 0 && sprite3.active
                                && lastTargetId != sprite3.slot2) {
                            if (n > 0 && sprite3.getStage() == n) {
                                sprite3.yieldTo(this);
                            } else if (n < 4 && n > 0 && Game.livesPerPlayer[n - 1] == sprite3.slot2) {
                                sprite3.yieldTo(this);
                            } else if (overlapsUnit(k)) {
                                boolean yielded = false;
                                if (n != 0 && Game.countNeighbours(n, true) > 1
                                        || (n == 0 || (sprite3.flags & 0x20) == 0)
                                        && (sprite3.getRank() == 0 || sprite3.getRank() == 4)) {
                                    yielded = true;
                                    sprite3.yieldTo(this);
                                }
                                if (!yielded) {
                                    for (int i3 = 0; i3 < 3; i3++) {
                                        if (Game.livesPerPlayer[i3] == sprite3.slot2) {
                                            sprite3.yieldTo(this);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    lastTargetId = -1;
                    if (n > 0) {
                        ammo2++;
                    }
                }
            }
            if (state == 5 && !active4 && animState[6] >= 3 && animState[6] <= 5 && animState[8] > 3) {
                animState[8] = 3;
            }
            if (Game.isPlayerTurn) {
                updateState(n);
                return;
            }
            // Unless this sprite is the one controlled this turn, or it is on the 0x200000 path,
            // it runs its own state logic.
            if (!active3 || (flags & 0x200000) != 0) {
                updateState(n);
                return;
            }
            if (active4) {
                Game.frameCounter3 = chooseAction(false);
            }
            if ((player.flags & 0x101) == 257 && Math.abs(posX - cursorX) < 2560 && Math.abs(posY - cursorY) < 2560
                    && (flags & 0x9000) == 0) {
                Game.releaseOthers(true, -1);
                moveTo(cursorX, cursorY);
                if (flags != 16) {
                    // 2097280 is 0x200080. Bit 0x200000 sends the next frames straight to
                    // updateState at the active3 test above.
                    flags = 2097280;
                    // The frameRate penalty applies only while age is 0. Setting age to 13
                    // prevents a repeat until age drops back.
                    if (age == 0) {
                        frameRate -= 6;
                        age = 13;
                    }
                    active3 = false;
                    return;
                }
                flags |= 0x8000;
                state = 5;
            }
            // ammo3 counts down every frame. Impulses apply only once it reaches 0, and the
            // travelling mode resets it to 30.
            ammo3--;
            switch (state) {
            case 5: {
                // From state 5, control falls into the input handling only when it has just
                // switched to mode 2 from input. Otherwise the frame ends here.
                boolean skipInput = true;
                if (animState[6] >= 3 && animState[6] <= 5) {
                    if (Game.loadLevelTables(animState)) {
                        refreshSound();
                        ammo = 2;
                        state = 2;
                    } else if (animState[5] >= 1 && ((Game.inputFlags | Game.cursorY2) & 0x3C02A8) != 0 && ammo != 1) {
                        ammo = 2;
                        state = 2;
                        skipInput = false;
                    }
                }
                if (skipInput) {
                    break;
                }
            }
            // fall through
            default:
                if (animState[6] < 8 && (Game.inputFlags & 0x400040) != 0) {
                    if (active4) {
                        Game.msgTime = 0;
                        if (ammo == 1) {
                            ammo = 2;
                        } else {
                            ammo = 1;
                        }
                    } else {
                        flags &= ~0xf;
                        if ((flags & 0x5000) == 0) {
                            if (player.posZ >= 4096 && Math.abs(distanceToPlayer()) < 1920) {
                                checkOvertake();
                            } else if (ammo3 <= 0) {
                                applyImpulse(attackCooldown);
                            }
                        }
                    }
                }
                // ammo selects the control mode: 1 moves, 2 aims a shot, 3 follows the current
                // velocity.
                switch (ammo) {
                case 1:
                    // Each mask combines two input bits. The direction codes follow a keypad: 2/8
                    // move along Y, 4/6 along X, and 1, 3, 7, 9 diagonally by buildTime.
                    if (((Game.inputFlags | Game.cursorY2) & 0x200200) != 0) {
                        chooseMove(0, 0x200000, 8, 0, attackCooldown);
                    } else if (((Game.inputFlags | Game.cursorY2) & 0x40008) != 0) {
                        chooseMove(0, 0x40000, 2, 0, -attackCooldown);
                    } else if (((Game.inputFlags | Game.cursorY2) & 0x80020) != 0) {
                        chooseMove(0, 0x80000, 4, -attackCooldown, 0);
                    } else if (((Game.inputFlags | Game.cursorY2) & 0x100080) != 0) {
                        chooseMove(0, 0x100000, 6, attackCooldown, 0);
                    } else if (((Game.inputFlags | Game.cursorY2) & 4) != 0) {
                        chooseMove(0, 4, 1, -buildTime, -buildTime);
                    } else if (((Game.inputFlags | Game.cursorY2) & 0x10) != 0) {
                        chooseMove(0, 16, 3, buildTime, -buildTime);
                    } else if (((Game.inputFlags | Game.cursorY2) & 0x100) != 0) {
                        chooseMove(0, 256, 7, -buildTime, buildTime);
                    } else if (((Game.inputFlags | Game.cursorY2) & 0x400) != 0) {
                        startMove(0, 9, buildTime, buildTime);
                    } else {
                        velX = 0;
                        velY = 0;
                        refreshSound();
                    }
                    // The step is applied first and undone if isRoadClear() returns true. player
                    // is moved and undone together with this sprite whenever active4 is set.
                    posX += velX;
                    posY += velY;
                    if (active4) {
                        player.posX += velX;
                        player.posY += velY;
                    }
                    if (isRoadClear()) {
                        posX -= velX;
                        posY -= velY;
                        if (active4) {
                            player.posX -= velX;
                            player.posY -= velY;
                        }
                        break;
                    }
                    // The table is refilled only after a step has been kept.
                    Game.fillTable(animState, posX >> 7, posY >> 7);
                    break;

                case 2:
                    if (active4) {
                        // The checks short-circuit left to right, so the first direction that
                        // matches is the one used.
                        if (chooseShotCheck(0x40008, 2, n) || chooseShotCheck(0x100080, 1, n)
                                || chooseShotCheck(0x80020, 3, n) || chooseShotCheck(0x200200, 4, n)) {
                            flags |= 0x2000;
                            if (animState[6] < 8) {
                                if (((Game.inputFlags | Game.cursorY2) & 0x100080) != 0) {
                                    bounceCount = 1;
                                } else if (((Game.inputFlags | Game.cursorY2) & 0x80020) != 0) {
                                    bounceCount = 3;
                                } else if (((Game.inputFlags | Game.cursorY2) & 0x40008) != 0) {
                                    bounceCount = 2;
                                } else {
                                    bounceCount = 4;
                                }
                                pickRoll();
                                break;
                            }
                        } else {
                            if (animState[6] < 8) {
                                break;
                            }
                            if (animState[6] == 8 && animState[8] <= 1) {
                                Game.setAnimationState(animState, 9, animState[8], animState[5], false);
                            }
                        }
                        Game.msgTime = 0;
                        applyRoll(bounceCount);
                    }
                    break;

                case 3:
                    if ((flags & 0x5000) != 0 && Game.loadLevelTables(animState)) {
                        ammo3 = 30;
                        ammo = active4 ? 2 : 1;
                        flags &= ~0x5000;
                        refreshSound();
                        break;
                    }
                    posX += velX;
                    posY += velY;
                    if (active4) {
                        player.posX += velX;
                        player.posY += velY;
                    }
                    if ((flags & 0x1000) != 0) {
                        if (isRoadClear()) {
                            posX -= velX;
                            posY -= velY;
                            if (active4) {
                                player.posX -= velX;
                                player.posY -= velY;
                            }
                            break;
                        }
                        Game.fillTable(animState, posX >> 7, posY >> 7);
                    }
                    break;

                default:
                    break;
                }
                break;
            }
            if (active4 && animState[6] >= 1 && animState[6] <= 2) {
                updateLaneSync(n);
                return;
            }
            break;
        }

        case 10:
            // popLayer runs once for each time effectFired is set, as soon as the state leaves 2.
            if (effectFired && state != 2) {
                SceneRenderer.getInstance().popLayer();
                effectFired = false;
            }
            if (Game.screenStage < 3) {
                if (Game.isPlayerTurn) {
                    if ((Game.inputFlags & 0x40008) != 0 && keyMask == 2 || (Game.inputFlags & 0x80020) != 0 && keyMask == 4
                            || (Game.inputFlags & 0x200200) != 0 && keyMask == 8) {
                        active3 = true;
                    }
                    if (active3) {
                        handleInput();
                        return;
                    }
                    update2();
                    return;
                }
                update2();
                return;
            }
            Game.removeSprite(this);
            return;

        case 14:
            if (Game.bossSprite.state == 2 && (animState[6] == 0 || animState[6] == 2)) {
                Game.pitchInProgress = true;
            }
            if (Game.loadLevelTables(animState)) {
                if (animState[6] == 0) {
                    Game.playAnimation(animState, 6, false);
                } else if (animState[6] != 3 && animState[6] != 6) {
                    if (player.state == 13) {
                        if (animState[6] == 2) {
                            Game.playAnimation(animState, 3, false);
                        } else {
                            resetSpeedBoost();
                        }
                    }
                } else {
                    resetSpeedBoost();
                    if (Game.gameState == 7) {
                        Game.loadStep = Game.stepCount - 5;
                    }
                }
            }
            if (Game.isPlayerTurn && Game.gameState == 7) {
                if ((Game.inputFlags & 0x7C02E8) != 0 && animState[6] == 1) {
                    if (!Game.isBusy) {
                        updateStatusText();
                        Game.playAnimation(animState, 0, false);
                        if ((Game.inputFlags & 0x400040) != 0) {
                            lastAction = 5;
                        } else if ((Game.inputFlags & 0x40008) != 0) {
                            lastAction = 2;
                        } else if ((Game.inputFlags & 0x80020) != 0) {
                            lastAction = 4;
                        } else if ((Game.inputFlags & 0x100080) != 0) {
                            lastAction = 6;
                        } else {
                            lastAction = 8;
                        }
                    }
                    difficulty = 1;
                    return;
                }
                // difficulty counts the steps of this sequence. Values 1 and 15 mark its start and
                // end.
                if (!player.active && difficulty == 1 && player.state != 12 && player.state != 13) {
                    difficulty++;
                    if (((Game.inputFlags | Game.cursorY2) & 0x7C02E8) != 0) {
                        Game.playAnimation(animState, 4, false);
                        return;
                    }
                    break;
                }
                if (animState[6] != 4 && animState[6] != 5) {
                    if (Game.difficulty2 != 5 && ((Game.inputFlags | Game.cursorY2) & 4) != 0 && animState[6] == 1
                            && !Game.isBusy) {
                        Game.playAnimation(animState, 2, false);
                        lastAction = 0;
                        return;
                    }
                    if (Game.difficulty2 != 5 && ((Game.inputFlags | Game.cursorY2) & 4) == 0 && animState[6] == 2) {
                        Game.playAnimation(animState, 3, false);
                        return;
                    }
                    break;
                }
                if ((Game.inputFlags & 0x7C02E8) == 0 && (Game.keysReleased & 0x7C02E8) == 0) {
                    if (animState[6] == 4 && Game.loadLevelTables(animState)) {
                        difficulty = 15;
                        Game.setAnimation(animState, 5);
                        Game.pitchInProgress = false;
                        statusText = null;
                    }
                } else if (!Game.isBusy) {
                    updateStatusText();
                    Game.setAnimationState(animState, 0, 0, 0, false);
                } else {
                    Game.setAnimationState(animState, 1, 0, 0, true);
                }
                difficulty++;
                return;
            }
            // aggression is the percentage chance of acting on this frame. The ball must be ahead
            // of the player by at least four frames of velY.
            if (!Game.isPlayerTurn && Game.gameState == 1 && player.state != 13 && player.state != 12
                    && player.posY > 0 - (player.velY << 2)) {
                active2 = false;
                if (Math.abs(Game.random2.nextInt() % 100) >= aggression) {
                    return;
                }
                if (Game.allyCount < 2 && (Game.cardIndex[1] < 2 && Math.abs(Game.random2.nextInt() % 100) < 10
                        || Game.screenStage < 2 && rank < 10 && hitCount == 1 && Game.findMostValuable().level == 1)) {
                    Game.playAnimation(animState, 2, false);
                } else {
                    Game.playAnimation(animState, 0, false);
                }
                Game.pitchInProgress = true;
                return;
            }
            break;

        case 15:
            switch (state) {
            case 1:
                Game.playAnimation(animState, 0, false);
                Game.isBusy = false;
                Game.exitRequested = Game.pickValue(6);
                state = 2;
                break;

            case 2:
                break;

            case 4:
                if (Game.gameState != 11 && hitCount > 0) {
                    Game.advanceTurn();
                    return;
                }
                return;

            default:
                return;
            }
            if (animState[6] == 0) {
                if (animState[8] == 5) {
                    if (Game.isPlayerTurn) {
                        int rnd1 = Math.abs(Game.random2.nextInt() % 100);
                        if (Game.animationPhase != 0) {
                            int i = 0;
                            // The percentages are cumulative. The b0 == 7 test guarantees a pick
                            // even if digitPercents sum to less than 100.
                            for (int b0 = 0; b0 < 8; b0++) {
                                i += Game.digitPercents[b0];
                                if (rnd1 < i || b0 == 7) {
                                    player.state = b0;
                                    break;
                                }
                            }
                        } else if (Game.difficulty2 == 5 || rnd1 < 50 || Game.topIndices[1] == -1)
                            player.state = Game.topIndices[0];
                        else if (Game.digitCounts[1] == Game.digitCounts[2] && Game.digitCounts[2] == Game.digitCounts[3])
                            player.state = Game.topIndices[1 + Math.abs(Game.random2.nextInt() % 3)];
                        else if (rnd1 < 75 || Game.topIndices[2] == -1)
                            player.state = Game.topIndices[1];
                        else if (rnd1 < 90 || Game.topIndices[3] == -1)
                            player.state = Game.topIndices[2];
                        else
                            player.state = Game.topIndices[3];
                    }
                    // A changed pitch type overrides the random pick.
                    if (Game.isPlayerTurn && Game.pitchTypeChanged)
                        player.state = Game.fontSize;
                    player.flags = 1;
                    player.active = false;
                    return;
                }
                if (animState[8] == 9) {
                    Game.sprites2[slot].active4 = false;
                    player.active2 = true;
                    return;
                }
            }
            break;

        case 17:
        case 18:
        case 19:
        case 20:
            if (Game.loadLevelTables(animState) && animState[7] == -1 && animState[6] != 0) {
                if (animState[6] != 5) {
                    Game.playAnimation(animState, 5, false);
                    return;
                }
                Game.setAnimation(animState, 0);
            }
            break;

        default:
            break;
        }
    }

}
