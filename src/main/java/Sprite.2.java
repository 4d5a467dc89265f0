public final class Sprite {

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
    public int destY;
    public static int cursorX;
    public static int cursorY;
    public static int pointerState;
    public static short[] commandQueue = new short[20];
    public static int hitCount;
    public static int missCount;
    public static int tickCount;
    public int travelTime;
    public int startDelay;
    public int state;
    public int flags;
    public int level;
    public int laneKey;
    public int ammo;
    public int auxState;
    public int speed;
    public boolean active;
    public boolean hidden = false;
    public boolean active2;
    public boolean active3;
    public boolean active4;
    public boolean invulnerable;
    public int[] animState;
    public AnimatedMesh effect;
    public float scale;
    public int waitTime;
    public static int clickCount;
    public static int frameCounter;
    public static Sprite player;
    public static int[] pathBuffer = new int[2];
    public int attackCooldown;
    public int maxAmmo;
    public int facing;
    public int drag;

    private int distanceToPlayer() {
        // This is the absolute dot product of the offset from the player with pathBuffer, not a
        // Euclidean distance.
        int[] pos = new int[]{this.posX - Sprite.player.posX, this.posY - Sprite.player.posY};
        int dot = Sprite.dotProduct(pathBuffer, pos);
        return Math.abs(dot);
    }

    private void chasePlayer() {
        int[] pos = { this.posX - Sprite.player.posX, this.posY - Sprite.player.posY };
        int dot = Sprite.dotProduct(pathBuffer, pos);
        // scaleVector writes into its array, so the shared static pathBuffer is copied first to
        // keep it unchanged.
        int[] p1t = { pathBuffer[0], pathBuffer[1] };
        scaleVector(dot, p1t);

        int desiredX = this.posX - p1t[0];
        int desiredY = this.posY - p1t[1];

        // The cursor target replaces the projected point only when it lies below it in y and the
        // player has bit 1 set after frame 28.
        if (((Sprite.player.flags & 1)) != 0 && Sprite.frameCounter > 28 && desiredY > cursorY) {
            desiredX = cursorX;
            desiredY = cursorY;
        }

        this.moveTo(desiredX, desiredY);
        // These overwrite whatever moveTo set, including the arrived state 3 and flags 16.
        this.state = 2;
        this.flags = 1024;

        if (Sprite.player.velY != 0 && Game.player.animState[6] == 0 && this.slot != 1) {
            // velY is known to be nonzero here. The division truncates toward zero before the
            // absolute value is taken.
            int dz = Math.abs((Sprite.player.posY - desiredY) / Sprite.player.velY);
            // height the player reaches after travelTime ticks
            int pz = Sprite.player.posZ + Sprite.player.velZ * this.travelTime
                    + -34 * (this.travelTime * (this.travelTime - 1) / 2);
            // The drop term is 34 times 0+1+...+(travelTime-1). With travelTime 4 that is 34*6 =
            // 204 below posZ + 4*velZ.
            if (pz <= 1536
                    && Game.activePlayer.travelTime >= dz
                    && this.travelTime > dz
                    && this.travelTime - dz <= 10) {
                // The guard ensures travelTime exceeds dz by at most 10, so after the cut
                // travelTime lands in dz-9..dz. For example, travelTime 25 with dz 18 becomes 15.
                this.travelTime -= 10;
                this.flags |= 524288;
            }
        }
    }

    public final void setDirection(int index, boolean flag) {
        // fixed target positions of the lanes
        if (index == 1) {
            moveTo(18560, -19456);
        } else if (index == 2) {
            moveTo(0, -38400);
        } else if (index == 3) {
            moveTo(-18560, -19456);
        } else {
            moveTo(0, 0);
        }
        // moveTo always overwrites flags with 64 or 16, so 16 here means the sprite was already at
        // the lane point. In that case laneKey and flags are left as moveTo set them.
        if (this.flags == 16) {
            return;
        }
        this.laneKey = index;
        this.flags = 256;
        if (flag) {
            // Bit 262144 is added on top of 256, never in place of it.
            this.flags |= 262144;
        }
    }

    public final void moveTo(int targetX, int targetY) {
        // Arrival is a square test, not a circle: within 512 on both axes (4 units after >>7),
        // inclusive. Arrival sets flags 16 and state 3 and clears travelTime.
        if (!(targetX <= this.posX + 512 && targetX >= this.posX - 512
                && targetY <= this.posY + 512 && targetY >= this.posY - 512)) {
            // startDelay is cleared only when the sprite is stationary. A nonzero delay on a
            // moving sprite also skips the +6 below.
            if (this.velX == 0 && this.velY == 0) {
                this.startDelay = 0;
            }
            this.targetX = targetX;
            this.targetY = targetY;
            this.computeAim(this.attackCooldown);
            if (this.animState[6] != 0) {
                Game.startSequence(this.animState, 0);
            } else {
                Game.startSequence(this.animState, -1);
            }
            if (this.startDelay == 0) {
                this.travelTime += 6;
            }
            this.state = 2;
            this.flags = 64;
        } else {
            this.travelTime = 0;
            this.flags = 16;
            this.state = 3;
        }
    }

    private void setAim(int x, int y) {
        this.aimAngle = x;
        this.destY = y;
        // The OR keeps every other bit already in flags.
        this.flags |= 0x100000;
    }

    private boolean retreatIfBelow() {
        boolean moved = false;
        // The test is strict: equal y does not count as below, and the method returns false.
        if (player.posY < posY) {
            moved = true;
            Game.resumeMovingPieces();
            // moveTo sets flags to 64 or 16, and the line after replaces that with 128.
            if (isSpecialSlot()) {
                this.moveTo(player.posX, player.posY);
                this.flags = 128;
            } else {
                this.moveToStance();
            }
        }

        return moved;
    }

    private void tryAdvanceLane() {
        if ((this.flags & 0x20) == 0 && this.level != this.laneKey && this.level < 4 && this.getRank() == 0) {
            // 0x101 == 257 requires both bits 1 and 256 of the player. 0xc2 covers bits 2, 64 and
            // 128, the travel-time cut bits used by update.
            if ((player.flags & 0x101) == 257 && (this.flags & 0xc2) == 0 && Game.aiPhase < 2) {
                Sprite nearest = Game.findNearestInRange(cursorX, cursorY, 1, 9);
                if (this.pickRange() + nearest.distanceTo2(cursorX >> 7, cursorY >> 7) < player.travelTime) {
                    this.laneKey = this.level;
                    this.state = 1;
                    this.flags = 513;
                }
                // Once this branch is entered the method returns, whether or not the lane changed.
                return;
            }
            if (this.getStage() == 0) {
                // Level is below 4 by the outer test and is used as level-1, so it must be at
                // least 1.
                if (Game.livesPerPlayer[this.level - 1] == this.slot2) {
                    this.laneKey = this.level;
                    this.state = 1;
                    this.flags = 1;
                } else {
                    // Slots 10..13 of sprites2 are the same range the slot-10 constructor case
                    // picks a free index from.
                    for (int i = 10; i < 14; i++) {
                        Sprite other = Game.sprites2[i];
                        if (other != null && other != this && (other.flags & 0x2000) == 0
                                && (other.level != 4 || other.laneKey != 4)
                                && other.level == this.level + 1 && other.level == other.laneKey) {
                            this.laneKey = this.level;
                            this.state = 1;
                            this.flags = 1;
                            return;
                        }
                    }
                    int laneMask;
                    // Lanes 1, 2 and 3 test player bits 8, 16 and 32. Any other laneKey tests bit
                    // 64.
                    switch (this.laneKey) {
                        case 1:
                            laneMask = 8;
                            break;
                        case 2:
                            laneMask = 16;
                            break;
                        case 3:
                            laneMask = 32;
                            break;
                        default:
                            laneMask = 64;
                            break;
                    }
                    if (!player.active2 || player.state != 9 || (player.flags & laneMask) == 0
                            || player.travelTime + Math.abs(Game.random2.nextInt() & 3) >= this.travelTime) {
                        return;
                    }
                    // This toggles between the current level and the next one: at its level the
                    // sprite aims one higher, otherwise it falls back to its level.
                    if (this.level == this.laneKey) {
                        this.laneKey = this.laneKey + 1;
                    } else {
                        this.laneKey = this.level;
                    }
                    this.state = 1;
                    // Bits 8 and 16 set by rollIdleFlags survive. Every other bit is replaced by
                    // 1.
                    this.flags = 1 | (this.flags & 0x18);
                }
            }
        }
    }

    private int distanceTo2(int x, int y) {
        int[] offset = scaleOffset(x - (this.posX >> 7), y - (this.posY >> 7));
        // Coordinates are compared after >>7 and the length is scaled back by <<7, then divided by
        // attackCooldown, which must be nonzero. If scaleOffset yields (3,4), this is 5<<7 = 640,
        // or 10 when attackCooldown is 64.
        return (integerSqrt(offset[0] * offset[0] + offset[1] * offset[1]) << 7) / this.attackCooldown;
    }

    private void rollIdleFlags(int chance) {
        // Both idle bits are cleared first, so at most one of 8 or 16 ends up set.
        this.flags &= ~0x18;
        // Math.abs(x % 100) is 0..99, so chance is a percentage: 0 or less never sets a bit, and
        // 100 or more always does when no occupant is found. Of the hits, 20% get bit 16 and the
        // rest bit 8.
        if (Game.findOccupant(this.level + 1, null) == null && Math.abs(Game.random2.nextInt() % 100) < chance) {
            if (Math.abs(Game.random2.nextInt() % 100) < 20) {
                this.flags |= 16;
            } else {
                this.flags |= 8;
            }
        }
    }

    private void update() {
        switch (this.state) {
            case 1:
                this.startDelay = 0;
                this.prepareMove();
                if ((this.flags & 2) != 0) {
                    // Only the first matching bit applies, in the order 2, 128, 64. The ratios are
                    // 43/128, 51/128 and 77/128, so travelTime 100 becomes 33, 39 or 60. The lead
                    // thresholds in state 3 pick these bits, so a smaller lead gets the larger
                    // cut.
                    this.travelTime = this.travelTime * 43 >> 7;
                } else if ((this.flags & 128) != 0) {
                    this.travelTime = this.travelTime * 51 >> 7;
                } else if ((this.flags & 64) != 0) {
                    this.travelTime = this.travelTime * 77 >> 7;
                } else if (!Game.isPlayerTurn && (this.flags & 8) != 0) {
                    // This path runs only when no scaling bit matched, and only outside the
                    // player's turn.
                    this.travelTime -= 6;
                    this.startDelay = 13;
                }
                // State 1 moves to 2, and both then fall through to advance(true). Every other
                // state returns without it.
                this.state = 2;
                break;
            case 2:
                break;
            case 3:
                this.setIcon();
                if (Game.gameState != 3 && Game.gameState != 11) {
                    if (this.getRank() == 4) {
                        Game.retireSprite(this, false);
                    } else if (Game.loadStep == 2 && (Game.gameState == 21 || Game.gameState == 48)) {
                        if (Game.attackPower == 3 && Game.allyCount == 2 && Game.aiPhase == 2) {
                            if (this.getStage() > 0) {
                                this.flags |= 8;
                            }
                        } else if (this.level == 2) {
                            this.rollIdleFlags(this.maxAmmo - 20);
                        } else if (this.level == 1) {
                            this.rollIdleFlags(this.maxAmmo);
                        }
                    } else if ((this.flags & 8) != 0) {
                        if (Game.bossSprite.state == 2 && Game.bossSprite.animState[8] >= 0) {
                            this.active = true;
                            this.state = 1;
                            this.flags |= 1;
                        }
                    } else if ((this.flags & 16) != 0 && (Game.gameState == 21 || Game.gameState == 1)
                            && Game.loadStep > 10 + Math.abs(Game.random2.nextInt() % 21)) {
                        this.state = 1;
                        this.flags |= 1;
                    }
                } else {
                    // livesPerPlayer is indexed by level-1, so level must be 1..3 here.
                    if (this.level < 4 && Game.livesPerPlayer[this.level - 1] == this.slot2 && (player.flags & 256) == 0 && this.getRank() != 0) {
                        Game.livesPerPlayer[this.level - 1] = 0;
                    }

                    if (this.getRank() == 4) {
                        Game.retireSprite(this, false);
                    } else if (Game.gameState == 3) {
                        if ((this.flags & 194) != 0) {
                            if ((player.flags & 2) != 0) {
                                this.laneKey = this.level;
                                this.flags = 1;
                                this.state = 1;
                            } else if ((player.flags & 1) == 0) {
                                this.ammo = 0;
                                this.flags = 1;
                                this.state = 1;
                            } else if ((player.flags & 256) != 0 && Game.aiPhase == 2 && (Game.selectedUnit != this || Game.countNeighbours(this.level, false) == 1)) {
                                this.flags = 1;
                                this.state = 1;
                            }
                        } else if (Game.aiPhase < 2 && (player.flags & 257) == 257) {
                            if ((this.flags & 1024) == 0 && (this.flags & 512) == 0 && Game.countNeighbours(this.level, false) == 1) {
                                Sprite nearest = Game.findNearestInRange(cursorX, cursorY, 1, 9);
                                int arrival = nearest.pickRange();
                                arrival += nearest.distanceTo2(cursorX >> 7, cursorY >> 7) + 5;
                                this.flags |= 1024;
                                if (arrival > Sprite.player.travelTime) {
                                    this.state = 1;
                                    this.flags = 1;
                                    if (!Game.isPlayerTurn) {
                                        int lead = arrival - Sprite.player.travelTime;
                                        if (lead < 10) {
                                            this.flags = 2;
                                        } else if (lead < 20) {
                                            this.flags = 128;
                                        } else if (lead < 30) {
                                            this.flags = 64;
                                        }
                                    }
                                }
                            }
                        } else {
                            // -1537 is ~0x600, clearing bits 512 and 1024. That re-arms the
                            // arrival check below, which sets 1024 to run once.
                            this.flags &= -1537;
                            if (this.getStage() > 0 || ((player.flags & 256) != 0 && Game.aiPhase == 2)) {
                                if (Game.selectedUnit != this || Game.countNeighbours(this.level, false) == 1) {
                                    this.flags = 1;
                                    this.state = 1;
                                }
                            } else if ((player.flags & 2) != 0) {
                                int dx = 0;
                                int dy = 0;
                                switch (this.laneKey) {
                                    case 2 -> {
                                        dx = 0;
                                        dy = -38400;
                                    }
                                    case 3 -> {
                                        dx = -18560;
                                        dy = -19456;
                                    }
                                    default -> {
                                        dx = 0;
                                        dy = 0;
                                    }
                                }

                                // Shift binds looser than minus, so this is (dx - player.posX) >>
                                // 7. The 360000 threshold is 600 squared in those shifted units.
                                dx = dx - player.posX >> 7;
                                dy = dy - player.posY >> 7;
                                if (dy * dy + dx * dx > 360000) {
                                    this.state = 1;
                                    this.flags = 1;
                                }
                            } else if ((player.flags & 248) == 0) {
                                Sprite nearest = Game.findNearestInRange(player.posX, player.posY, 1, 9);
                                // The 900 threshold is 30 squared in >>7 units.
                                int distSq = (nearest.posX >> 7) - (player.posX >> 7);
                                distSq *= (nearest.posX >> 7) - (player.posX >> 7);
                                distSq += ((nearest.posY >> 7) - (player.posY >> 7)) * ((nearest.posY >> 7) - (player.posY >> 7));
                                if (distSq > 900 && Game.countNeighbours(this.level, false) == 1) {
                                    this.state = 1;
                                    this.flags = 1;
                                }
                            }
                        }
                    }
                }
                return;
            case 4:
                this.updateRelease();
                return;
            case 6:
                this.updateWait();
                return;
            case 7:
                this.updateRespawn();
                return;
            case 8:
                this.stepMovement();
                return;
            default:
                return;
        }
        this.advance(true);
    }

    private boolean chooseTarget(int lane, boolean done) {
        Sprite target = Game.getMostValuable();
        int zone;
        // 8196 is 0x2004, bits 4 and 8192. getZone is called only when the target exists and
        // neither bit is set. Zone 0 or a zone differing from the target's rank keeps the given
        // lane and returns done unchanged.
        if (target != null && (target.flags & 8196) == 0 && ((zone = this.getZone()) == 0 || zone != target.getRank())) {
            this.setTargetLane(lane);
            return done;
        }
        Sprite strongest = Game.findStrongestUnit();
        // Only the low seven bits of speed are compared against 60. With no strong enough unit,
        // done becomes true.
        if (strongest != null && (strongest.speed & 127) > 60) {
            this.setTargetLane(strongest.laneKey);
        } else {
            done = true;
        }

        return done;
    }

    public Sprite(int slot, int posX, int posY, int posZ,
                  int lane, int extra, boolean active2,
                  boolean active) {
        this.effect = null;
        this.waitTime = 0;
        // slot2 starts equal to slot. Only slot 10 replaces it with the first free index 10..13,
        // and it stays 10 if none is free.
        this.slot2 = this.slot = slot;
        this.active2 = active2;
        this.active = active;
        this.posZ = posZ;
        this.posY = posY;
        this.posX = posX;
        switch (this.slot) {
            case 0:
                this.animState = Game.createSpriteAt(49, 6);
                Game.fillTable(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.startSequence(this.animState, 1);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                this.flags = 16;
                if (Game.difficulty2 != 5) {
                    this.setTierByLevel(this.slot);
                }
                this.ammo = 1;
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 3, 1);
                Game.fillTable(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.setSpriteSequence(this.animState, 1, false);
                break;
            case 10:
                for (int i = 10; i < 14; i++) {
                    if (Game.sprites2[i] == null) {
                        this.slot2 = i;
                        break;
                    }
                }
                clickCount++;
                if (lane != 0) {
                    this.setLane(lane);
                } else {
                    this.level = 4;
                    this.laneKey = 1;
                }

                this.active3 = true;
                this.state = 1;
                this.flags = 1;
                this.copyStateFrom(Game.player);
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 4, 1);
                Game.fillTable(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.startSequence(this.animState, 0);
                this.facing = 0;
                break;
            case 14:
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 1, 1);
                Game.fillTable(this.animState, this.posX >> 7,
                        this.posY >> 7);
                this.resetSpeedBoost();
                break;
            case 15:
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 0, 1);
                Game.fillTable(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.setSpriteSequence(this.animState, 1, false);
                this.state = 4;
                break;
            case 16:
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 2, 1);
                Game.fillTable(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.startSequence(this.animState, 0);
                this.waitTime = 180;
                break;
            case 17:
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.waitTime = 300;
                break;
            case 18:
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.waitTime = 0;
                break;
            case 19:
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.waitTime = 60;
                break;
            case 20:
                this.animState = Game.createDefaultTable();
                Game.setSpriteSlot(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.waitTime = 180;
                break;
            default:
                break;
        }
        // Only slots below 21 are registered with Game.
        if (this.slot < 21) {
            Game.addSprite(this);
        }

        // Building any sprite clears all 20 entries of the shared static commandQueue.
        for (int i = 0; i < 20; i++) {
            commandQueue[i] = 0;
        }
    }

    public final void setOwner(AnimatedMesh mesh) {
        this.effect = mesh;
        this.scale = 0.32F;
        this.active = true;
        this.active2 = true;
    }
}
