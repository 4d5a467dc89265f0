public final class Sprite	{


	public int			slot, slot2 ;
	
	public int			posX, posY, posZ ;

	public int			velX, velY, velZ ;

	public int			targetX, targetY ;

	public int			groupId ;

	public int			aimAngle ;

	public int				destY;

	public static int[]		sineTable ;
	public static byte[]	angleTable ;

	public int				distance ;
	public int				frameRate ;
	public int				age ;
	public int				state ;
	public int				flags ;
	public int				level ;
	public int				laneKey ;
	public int				ammo ;
	public int				lastAction ;
	public int				speed ;
	public int				keyMask ;
	public boolean			halved ;
	public boolean			active ;
	public boolean			isMoving ;
	public boolean			hidden = false;
	public boolean			active2 ;
	public boolean			active3 ;
	public boolean			active4 ;
	public boolean			crashed ;
	public boolean			invulnerable ;

	public int[]			animState ;
	public Effect			effect ;
	public float			scale ;
	public int				pathIndex ;

	public static int		cursorX, cursorY ;
	public static int		rallyX, rallyY ;
	public static short[]	commandQueue		= new short[ 20 ] ;
	public static int		clickCount ;
	public static int		frameTick ;
	public static int		finalStage ;
	public static int		actionFlag ;
	public static String	statusText ;
	public static int		difficulty ;
	public static int		countdown ;
	public static int		blockCount ;
	public static int		bounceCount ;
	public static int		clipX, clipY, clipZ ;
	public static int		heading ;
	public static int		offsetY ;
	public static int		frameCounter2 ;
	public static int		fireCooldown ;
	public static int		frameCounter		= 0 ;
	public static int		targetIndex			= -1 ;
	public static int		hitCount ;
	public static int		buildQueue ;
	public static int		reloadTimer ;
	public static int		hitY ;
	public static int		aggression ;
	public static int		boost ;
	public static int		fleeChance ;
	public static int		historyIndex ;
	public static int		ammo2 ;
	public static int		ammo3 ;
	public static int		stepCount ;
	public static byte[]	byteBuf	= new byte[ 5 ] ;
	public static int		defaultSpeed ;
	public static int		ammo3b ;
	public static boolean	autoPlay ;
	public static boolean	facingRight ;
	public static int		defaultSpeed2	= 64 ;
	public static Sprite	player ;
	public static int[]		pathBuffer		= new int[ 2 ] ;
	public static int		lastTargetId	= -1 ;

	public int				attackPower ;
	public int				rank ;
	public int				attackCooldown ;
	public int				maxAmmo ;
	public int				buildTime ;
	public int				baseSpeed ;
	public int				index ;
	public int				repairRate ;
    public int              facing;
    public int              drag;

	public static LayoutManager	layoutManager = null ;
	private boolean			locked = false ;
	
	// Fixed-point square root (7 fractional bits) by Newton iteration
	private static int fixedSqrt( int n )	{
		
		// Non-positive input yields 0. For n = -128 the first guess would be 0 and the division
		// below would throw.
		if ( n < 0 || n == 0 )	{
			return 0 ;
		}

		// The first guess is (n + 1.0) / 2 in the same scale, since 128 is 1.0.
		int root = n + 128 >> 1 ;
		// Each step is root = (root + n / root) / 2. Shifting n left 14 and the quotient right 7
		// keeps n / root at 7 fractional bits, and the addition binds before the shift. The step
		// repeats a fixed eight times with no convergence test.
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		// Worked example: n = 512 (4.0) starts at 320 (2.5), then goes to 262, then 256, and stays
		// at 256 (2.0).
		final int value = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		return value ;
	}


	static {
		// Runs once when the class is first initialized, before any Sprite code.
		layoutManager = LayoutManager.getInstance() ;
		KeyRemapper.init() ;
	}


	/**
	 * Reads sineTable, which stays null until loadSineTable runs.
	 */
	private static int cosine( int angle )	{
		// One turn is 512 units, and masking wraps any int, negatives included, into 0..511. The
		// table holds a single quarter wave read at indices 0..128, so it needs at least 129
		// entries.
		angle &= 511 ;
		if ( angle < 128 )
			return sineTable[ angle ] ;
		if ( angle < 256 )
			return sineTable[ 256 - angle ] ;
		if ( angle < 384 )
			return -sineTable[ angle - 256 ] ;
		return -sineTable[ 512 - angle ] ;
	}


	private static int sine( int angle )	{
		// This is the same folding as cosine, shifted a quarter turn: sine(a) equals cosine(a +
		// 128).
		angle &= 511 ;
		if ( angle < 128 )
			return sineTable[ 128 - angle ] ;
		if ( angle < 256 )
			return -sineTable[ angle - 128 ] ;
		if ( angle < 384 )
			return -sineTable[ 384 - angle ] ;
		return sineTable[ angle - 384 ] ;
	}


	/**
	 * Returns an angle on a 1024-unit turn, unlike the 512-unit turn of sine and cosine. The
	 * smaller component over the larger is scaled to 0..255 to index angleTable, so the table
	 * needs 256 entries. 255 * x stays within int only for components up to 8,421,504 in
	 * magnitude.
	 */
	private static int angleOf( int x, int y )	{
		// Avoids dividing by y. The horizontal axis maps to 256 for x >= 0, which includes the
		// zero vector, and to 768 for x < 0.
		if ( y == 0 )	{
			if ( x >= 0 ) {
				return 256 ;
            }
			return 768 ;
		}
		if ( y > 0 )	{
			if ( x >= 0 )	{
				if ( y >= x ) 	{
					int t = ( 255 * x ) / y ;
					return angleTable[ t ] ;
				}
				int t = ( 255 * y ) / x ;
				return 256 - angleTable[ t ] ;
			}
			// This t is only used when y >= -x. Otherwise it is recomputed with the axes swapped,
			// so the index stays within 255.
			int t = ( 255 * -x ) / y ;
			if ( y >= -x ) {
				return 1024 - angleTable[ t ] ;
            }
			t = ( 255 * y ) / -x ;
			return 768 + angleTable[ t ] ;
		}
		int t ;
		if ( x >= 0 )	{
			if ( -y >= x ) {
				t = ( 255 * x ) / -y ;
                return 512 - angleTable[ t ] ;
            }
			t = ( 255 * -y ) / x ;
			return 256 + angleTable[ t ] ;
		}
		if ( -y >= -x ) {
			t = ( 255 * -x ) / -y ;
			return 512 + angleTable[ t ] ;
		}
        t = ( 255 * -y ) / -x ;
		return 768 - angleTable[ t ] ;
	}


	public static void loadSineTable( byte[] data )
	{
		// Each entry is four big-endian bytes. data.length must be a multiple of 4 so every read
		// index has a slot in the table.
		sineTable = new int[ data.length / 4 ] ;
		for ( int i = 0 ; i < data.length ; i += 4 )
		{
			sineTable[ i >> 2 ] = GameCanvas.readInt32BE( data, i ) ;
		}
	}

	public static void loadAngleTable( byte[] data )
	{
		// Keeps the caller's array itself, so later writes to that array change the lookups.
		angleTable = data ;
	}


	/**
	 * Components are fixed-point with 7 fractional bits, and an axis-aligned vector skips the
	 * square root. Example: (384, 512), i.e. (3.0, 4.0), gives 1152 + 2048 = 3200 (25.0), whose
	 * root is 640 (5.0).
	 */
	private static int vectorLength( int[] vec )	{
		if ( vec[ 0 ] == 0 )
			return Math.abs( vec[ 1 ] ) ;
		if ( vec[ 1 ] == 0 )
			return Math.abs( vec[ 0 ] ) ;
		return fixedSqrt( ( int ) ( ( long ) vec[ 0 ] * vec[ 0 ] >> 7 ) + ( int ) ( ( long ) vec[ 1 ] * vec[ 1 ] >> 7 ) ) ;
	}


	private static void subtractVector( int[] vec0, int[] vec1 )	{
		vec0[ 0 ] -= vec1[ 0 ] ;
		vec0[ 1 ] -= vec1[ 1 ] ;
	}


	private static void normalizeVector( int[] vec )	{
		int len ;
		// A zero-length vector becomes (0, 0) instead of dividing by zero. Otherwise each
		// component becomes its share of 128, so the result has length 128.
		if ( ( len = vectorLength( vec ) ) != 0 )	{
			vec[ 0 ] = (int)( ( ( long ) vec[ 0 ] << 14 ) / len >> 7 ) ;
			vec[ 1 ] = (int)( ( ( long ) vec[ 1 ] << 14 ) / len >> 7 ) ;
			return ;
		}
		vec[ 0 ] = 0	;
		vec[ 1 ] = 0  ;
	}


	private static int dotProduct( int[] vec0, int[] vec1 )	{
		// Each product is shifted right 7, so the sum keeps 7 fractional bits.
		return ( int ) ( ( long ) vec0[ 0 ] * vec1[ 0 ] >> 7 ) + ( int ) ( ( long ) vec0[ 1 ] * vec1[ 1 ] >> 7 ) ;
	}

	/**
	 * scale uses the same fixed point: 128 leaves the vector unchanged and 64 halves it.
	 */
	private static void scaleVector( int scale, int[] vec )	{
		vec[ 0 ] = (int)( (long) vec[ 0 ] * (long) scale >> 7 ) ;
		vec[ 1 ] = (int)( (long) vec[ 1 ] * (long) scale >> 7 ) ;
	}

	/**
	 * Every case ends in break or return, so no case runs into the next. flags = 16 with state = 3
	 * is the recurring hand-off to state 3. flags = 128 sets bit 0x80, which case 2 tests both up
	 * front and when a move ends.
	 */
	private void updateState( int destLevel )	{
		switch ( state )	{
		case 0 :	{
			if ( GameCanvas.gameState == 13 || GameCanvas.gameState == 14 ) {
				if ( animState[ 6 ] == 6 ) {
					if ( GameCanvas.isSequenceFinished( animState ) ) {
						GameCanvas.startSequence( animState, 1 ) ;
                    }
					break;
				}
				else if ( animState[ 6 ] < 1 ) {
					GameCanvas.setSpriteSequence( animState, 6, false ) ;
					break;
				}
				break ;
			}
			else {
				if ( animState[ 6 ] != 1 )	{
					GameCanvas.setSpriteSequence( animState, 1, false ) ;
				}
				break;
			}
		}
		case 2 :	{
			// 0x480 matches if either bit 0x80 or bit 0x400 is set.
			if ( ( flags & 0x480 ) != 0 && active4 )	{
				flags = 16 ;
				state = 3 ;
				return ;
			}
			else if ( ( player.flags & 1 ) == 0 && ( flags & 0x80 ) != 0 )	{
				if ( slot == 1 && ( player.flags & 0x200 ) == 0 && GameCanvas.player.animState[ 6 ] != 2 && retreatIfBelow() ) {
					moveToStance() ;
				}
				else	{
					moveTo( player.posX, player.posY + 1365 ) ;
					flags = 128 ;
				}
			}
			else if ( active4 && ( flags & 0x100 ) != 0 && GameCanvas.findUnitWithId( laneKey ) > 0 )	{
				Sprite tmpSprite ;
				if ( ( tmpSprite = GameCanvas.findPieceAtLevel( laneKey, null ) ) == null )	{
					// baseSpeed must be nonzero. Example: distance 300 at baseSpeed 20 needs 15
					// steps, so with the 5-step margin a frameRate above 20 goes to spawnAt.
					distance = integerSqrt( ( targetX - posX ) * ( targetX - posX ) + ( targetY - posY ) * ( targetY - posY ) ) ;
					if ( frameRate > distance / baseSpeed + 5 )	{
						spawnAt( targetX, targetY ) ;
					}
				}
				else	{
					// Matches only when both move the same horizontal way; a zero velX on either
					// side never matches.
					if ( tmpSprite.velX > 0 && velX > 0 || tmpSprite.velX < 0 && velX < 0 )	{
						if ( tmpSprite.frameRate < 16 + speed && destLevel != tmpSprite.laneKey )	{
							spawnAt( targetX, targetY ) ;
						}
						else	{
							int newLevel ;
							if ( ( newLevel = GameCanvas.maxAttackLevel() ) > tmpSprite.level + 1 ) {
								moveToLevel( newLevel ) ;
                            }
						}
					}
					else if ( ( flags & 0x40000 ) != 0 )	{
						int laneIdx ;
						if ( ( laneIdx = GameCanvas.findUnitWithId( laneKey ) ) == slot )	{
							flags &= ~0x40000 ;
						}
						else	{
							if ( laneIdx > 0 ) {
								spawnAt( targetX, targetY ) ;
                            }
						}
					}
				}
			}
			// frameRate counts the remaining steps. Because of the post-decrement, a count of 0
			// still takes the else branch and leaves frameRate at -1.
			if ( frameRate-- > 0 )	{
				// ease in over the first 13 steps
				int velx, vely ;
				if ( ++age < 13 )	{
					// Example: velX 260 moves 20 at age 1, 40 at age 2, and the full 260 from age
					// 13 on.
					velx = velX * age / 13 ;
					vely = velY * age / 13 ;
				}
				else	{
					velx = velX ;
					vely = velY ;
				}
				int posX, posY ;
				posX = this.posX + velx ;
				posY = this.posY + vely ;
				this.posX = posX ;
				this.posY = posY ;
				if ( active4 )	{
					// While active4, the player moves with this sprite by the same eased step.
					player.posX += velx ;
					player.posY += vely ;
				}
				// The step stands in autoPlay or when isRoadClear() returns false. Otherwise it is
				// rolled back and the target is pinned to the current position, which ends the
				// move.
				if ( GameCanvas.autoPlay || !isRoadClear() ) {
					// do nothing
                }
				else	{
					frameRate = 0 ;
					this.posX -= velx ;
					this.posY -= vely ;
					targetX = this.posX ;
					targetY = this.posY ;
					if ( active4 )	{
						player.posX -= velX ;
						player.posY -= velY ;
					}
					else if ( player.velX == 0 && player.velY == 0 ) {
                        beginRound();
                        state = 3;
                        flags = 16;
                        if (GameCanvas.gameState == 34) {
                            state = 0;
                            GameCanvas.startSequence(animState, 1);
                            lastAction = 2;
                            active3 = false;
                        }
                        return;
                    }
					refreshSound() ;
					state = 6 ;
					flags = 2048 ;
				}
				if ( ( flags & 0x400 ) != 0 && !active4 && player.posY < targetY )	{
					GameCanvas.refreshSound() ;
					moveTo( player.posX, player.posY ) ;
					flags = 128 ;
				}
				break;
			}
			else	{
				if ( ( flags & 0x100000 ) != 0 )	{
					moveTo( aimAngle, destY ) ;
					break;
				}
				else if ( GameCanvas.gameState == 8 ) {
					active = active2 = false ;
					break;
				}
				else	{
					// With bit 0x1000 set, finishing the move waits for the current sequence to
					// end.
					if ( ( flags & 0x1000 ) != 0 && !GameCanvas.isSequenceFinished( animState ) ) {
						break;
                    }
					refreshSound() ;
					if ( ( flags & 0x80 ) != 0 && !active4 )	{
						if ( ( player.flags & 1 ) == 0 )	{
							GameCanvas.refreshSound() ;
							moveTo( player.posX, player.posY ) ;
							flags = 128 ;
							break;
						}
						else	{
							// When retreatIfBelow() returns true for a slot other than 2, this
							// returns without changing state.
							if ( slot == 2 || !retreatIfBelow() )	{
								GameCanvas.startSequence( animState, 5 ) ;
								GameCanvas.releaseOthers( true, -1 ) ;
								state = 5 ;
								flags = 16 ;
								break;
							}
							else	{
								return ;
							}
						}
					}
					else if ( ( flags & 0x400 ) != 0 && !active4 )	{
						if ( ( flags & 0x80000 ) != 0 )	{
							applyImpulse( 0 ) ;
							computeAim( attackCooldown << 1 ) ;
							break;
						}
						else	{
							int newX, newY ;
							// The rally point is used only when player bit 0 is set and posZ
							// exceeds 4096.
							if ( ( player.flags & 1 ) != 0 && player.posZ > 4096 )	{
								newX = rallyX ;
								newY = rallyY ;
							}
							else	{
								newX = player.posX ;
								newY = player.posY ;
							}
							moveTo( newX, newY ) ;
							flags = 128 ;
							break;
						}
					}
					else	{
					    if ( ( flags & 0x20000 ) != 0 )	{
						    lastAction = 0 ;
						    refreshSound() ;
						    state = 0 ;
						    break;
					    }
					    else if ( ( flags & 0xe ) != 0 )	{
						    engageNearestEnemy() ;
						    break;
					    }
					    else	{
					    	flags = 16 ;
						    state = 3 ;
					    	break;
					    }
					}
				}
			}
		}
		case 3 :	{
			boolean tmpBool = false ;
			if ( !active4 )	{
				if ( !GameCanvas.autoPlay )	{
					if ( animState[ 6 ] != 5 )	{
						if ( animState[ 6 ] != 1 ) {
							GameCanvas.startSequence( animState, 1 ) ;
                        }
					}
					else {
						retreatIfBelow() ;
                    }
				}
			}
			else	{
				if ( !GameCanvas.isPlayerTurn )	{
					refreshSound() ;
					active3 = true ;
					break;
				}
				else {
					tmpBool = updateLaneSync( destLevel ) ;
                }
			}
			// Clearing age restarts the 13-step ease-in for the next move.
			age = 0 ;
			if ( GameCanvas.isPlayerTurn && active4 && tmpBool ) {
                break;
            }
			if ( active4 )	{
				chooseAction( true ) ;
				break;
			}
			else if ( ( flags & 0x8000 ) != 0 ) {
                break;
            }
			else	{
				switch ( slot )	{
				case 1 :		{
					if ( ( GameCanvas.sprites2[ 3 ].flags & 0x10 ) == 0 ) {
						if ( ( GameCanvas.sprites2[ 3 ].flags & 0x480 ) != 0 ) {
							moveTo( 18560, -19456 ) ;
                        }
						else if ( ( player.flags & 256 ) != 0 && player.distance < 250 ) {
							moveTo( cursorX, cursorY ) ;
							flags = 128 ;
							if ( frameRate > player.frameRate ) {
								chasePlayer();
                            }
						}
					}
					break;
				}
				case 2 :		{
					// Player bits 0 and 8 (257) must both be set. With aggression 128 or more this
					// commits at once. From 64 to 127 it also needs distance under 90, no level-3
					// neighbours, and val below player.frameRate.
					if ( ( player.flags & 257 ) == 257 && ( aggression >= 128 || aggression >= 64 && player.distance < 90 && GameCanvas.countNeighbours( 3, false ) == 0 ) )	{
						int val ;
						// The cursor is passed with its low 7 bits dropped.
						if ( ( val = ( pickRange() + distanceTo2( cursorX >> 7, cursorY >> 7 ) ) ) < player.frameRate || aggression >= 128 )	{
							GameCanvas.releaseOthers( true, slot ) ;
							GameCanvas.setPieceOffsets( false ) ;
							moveTo( cursorX, cursorY ) ;
							flags = 128 ;
							break;
						}
					}
					if ( getZone() != 4 ) {
						moveTo( 0, 0 ) ;
                    }
					break;
				}
				case 3 :		{
					handleZoneAction( 1, 35, 256 ) ;
					break;
				}
				case 4 :	{
					handleCursorClick( facingRight, 0, 35 ) ;
					break;
				}
				case 5 :		{
					handleZoneAction( 3, -256, -35 ) ;
					break;
				}
				case 6 :	{
					handleCursorClick( !facingRight, -35, 0 ) ;
					break;
				}
				case 7 :		{
					// The three windows are exclusive and overlap. hitY between -28 and -14 fits
					// slots 7 and 8, and hitY between 14 and 28 fits slots 8 and 9.
					checkCursorRange( -256, -14 ) ;
					break;
				}
				case 8 :		{
					checkCursorRange( -28, 28 ) ;
					break;
				}
				case 9 :		{
					checkCursorRange( 14, 256 ) ;
					break;
				}
				default		:
				}
				break;
			}
		}
		case 4 :	{
			if ( GameCanvas.isSequenceFinished( animState ) )	{
				if ( isSpecialSlot() )	{
					state = 3 ;
					flags = 16 ;
				}
				else {
                    moveToStance();
                }
				break;
			}
			else	{
				if ( !player.active2 )	{
					int m ;
					// Sequences 8 and 9 hand the position to the player when animState[8] is 3;
					// the others hand it over at 1. active2 makes this happen once.
					if ( animState[ 6 ] == 8 || animState[ 6 ] == 9 ) {
						m = 3 ;
					}
					else {
                        m = 1 ;
                    }
					if ( animState[ 8 ] == m )	{
						player.posX = posX ;
						player.posY = posY ;
						player.active2 = true ;
						break;
					}
					break;
				}
				else if ( animState[ 8 ] == 6 )	{
					flags &= ~8192 ;
					break;
				}
				break;
			}
		}
		case 5 :	{
			if ( GameCanvas.findSelectedUnit() != null && GameCanvas.isSequenceFinished( animState ) )	{
				refreshSound() ;
				state = 3 ;
				return ;
			}
			if ( !GameCanvas.isPlayerTurn )	{
				// Only sequence 6 falls in this range.
				if ( animState[ 6 ] >= 6 && animState[ 6 ] <= 6 )	{
					if ( GameCanvas.isSequenceFinished( animState ) ) {
						GameCanvas.startSequence( animState, 5 ) ;
                    }
					break;
				}
				else if ( ( GameCanvas.inputFlags & 0x40 ) != 0 )	{
					checkOvertake() ;
					break;
				}
				else {
                    break;
                }
			}
			else {
                break;
            }
		}
		case 6 :	{
			if ( !GameCanvas.dragging )	{
				if ( ( player.flags & 1 ) == 0 )	{
					moveTo( player.posX, player.posY ) ;
					flags = 128 ;
					break;
				}
				else	{
					if ( animState[ 6 ] != 6 )	{
						int val ;
						// A squared distance under 28800 means closer than about 170 units.
						if ( ( ( val = ( player.posX - posX ) * ( player.posX - posX ) + ( player.posY - posY ) * ( player.posY - posY ) ) < 28800 ) && posZ > 2816 )	{
							GameCanvas.setSpriteSequence( animState, 6, false ) ;
							break;
						}
						else {
							break;
                        }
					}
					else {
						if ( GameCanvas.isSequenceFinished( animState ) ) {
							refreshSound();
                        }
						break;
					}
				}
			}
			else {
				break;
            }
		}
		default		: break;
		}
	}


	/**
	 * With hitCount 0 nothing is chosen and 0 is returned. The highest level, from 3 down to 1,
	 * with a nonzero livesPerPlayer entry is returned even when flag is true. With flag false, the
	 * method only reports a level and dispatches nothing.
	 */
	private int chooseAction( boolean flag )	{
		GameCanvas.releaseOthers( false, flag ? -1 : slot ) ;
		if ( hitCount > 0 )	{
			for ( int lv = 2 ; lv >= 0 ; lv-- )	{
				if ( GameCanvas.livesPerPlayer[ lv ] != 0 )	{
					if ( flag )	{
						if ( isSpecialSlot() )	{
							if ( facingRight ) {
                                dispatchTo( 4 );
                            }
							else {
                                dispatchTo( 6 );
                            }
						}
						else if ( GameCanvas.findUnitWithId( lv + 1 ) > 0 ) {
                            moveToLevel( lv + 1 );
                        }
						else {
                            setDirection( lv + 1, true );
                        }
					}
					return lv + 1 ;
				}
			}
			int level = GameCanvas.maxAttackLevel() ;
			if ( !flag )	{
				return level ;
			}
			else	{
				boolean isZero = false ;
				if ( getZone() != level )	{
					if ( isSpecialSlot() )	{
						if ( facingRight ) {
                            dispatchTo( 4 );
                        }
						else {
                            dispatchTo( 6 );
                        }
					}
					else if ( slot == 3 && GameCanvas.findPieceAtLevel( 4, null ) != null ) {
                        setDirection( 1, false );
                    }
					else if ( GameCanvas.aiPhase == 2 )	{
						// Integer.MAX_VALUE afterwards means none of sprites2[10..13] qualified.
						int dist = Integer.MAX_VALUE ;
						int nearestLevel = 0 ;
						for ( int i = 10 ; i < 14 ; i++ )	{
							Sprite tmpSprite ;
							if ( ( tmpSprite = GameCanvas.sprites2[ i ] ) != null && ( tmpSprite.flags & 0x2000 ) == 0 && tmpSprite.getStage() > 0 && tmpSprite.distance < dist )	{
								// Level 4 wraps to 1, and every other level targets the one above.
								nearestLevel = ((tmpSprite.level == 4) ? 1 : tmpSprite.level + 1) ;
								dist = tmpSprite.distance ;
							}
						}
						if ( dist == Integer.MAX_VALUE )	{
							if ( GameCanvas.findUnitWithId( level ) > 0 ) {
                                isZero = chooseTarget( level, false );
                            }
						}
						else if ( GameCanvas.findUnitWithId( nearestLevel ) > 0 ) {
                            isZero = chooseTarget( nearestLevel, false );
                        }
					}
					else if ( slot == 4 )	{
						Sprite tmpSprite ;
						if ( ( tmpSprite = GameCanvas.findPieceAtLevel( 1, null ) ) != null && GameCanvas.aiPhase > 0 && tmpSprite.getStage() != 0 )	{
							if ( GameCanvas.findUnitWithId( 2 ) > 0 ) {
								moveToLevel( 2 ) ;
                            }
							else {
                                setDirection( 2, true );
                            }
						}
						else if ( GameCanvas.findUnitWithId( level ) > 0 ) {
                            isZero = chooseTarget( level, false );
                        }
					}
					else if ( level == 1 && slot != 3 ) {
						moveToLevel( 1 );
                    }
					else if ( GameCanvas.findUnitWithId( level ) <= 0 && slot != 1 )	{
						if ( GameCanvas.findStrongestUnit() != null ) {
                            setDirection( level, false );
                        }
					}
					else {
                        isZero = chooseTarget( level, false );
                    }
				}
				else	{
					Sprite levelPiece ;
					if ( ( levelPiece = GameCanvas.findPieceAtLevel( level - 1, null ) ) != null )	{
						if ( ( levelPiece.laneKey == levelPiece.level || ( levelPiece.speed & 127 ) < 96 ) && ( levelPiece.flags & 4 ) == 0 )	{
							setDirection( level - 1, false );
						} else {
							isZero = true ;
						}
					}
				}
				if ( isZero )	{
					int lv = 3 ;
					// Falls back to the highest level, from 3 down to 1, that has more than one
					// neighbour and a unit present.
					while ( lv >= 1 )	{
						if ( GameCanvas.countNeighbours( lv, true ) > 1 && GameCanvas.findUnitWithId( lv ) > 0 )	{
							moveToLevel( lv ) ;
							break;
						}
						lv-- ;
					}
				}
			}
			return 0 ;
		}
		else if ( flag )	{
			refreshSound() ;
			return 0 ;
		}
		return 0 ;
	}


	private void moveToCursor()	{
		moveTo( cursorX, cursorY ) ;
		flags = 128 ;
		if ( frameRate > player.frameRate ) {
			chasePlayer();
        }
	}


	private void checkCursorRange( int dotMin, int dotMax )	{
		if ( ( player.flags & 256 ) != 0 && hitY > dotMin && hitY < dotMax )	{
			if ( ( player.flags & 1 ) != 0 ) {
				moveToCursor() ;
				return ;
			}
			else {
                chasePlayer()	;
				return ;
			}
		}
	}


	private void handleZoneAction( int targetZone, int dotMin, int dotMax )	{
		if ( GameCanvas.autoPlay ) {
			return ;
        }
		else	{
			// Fires for distances from 65 up to 330, or below 65 when player speed is at least
			// 700. The hitY bounds are exclusive.
			if ( ( player.flags & 256 ) != 0 && hitY > dotMin && hitY < dotMax && player.distance < 330 && ( player.distance >= 65 || player.speed >= 700 ) )	{
				moveToCursor() ;
				return ;
			}
			if ( getZone() != targetZone ) {
				setDirection( targetZone, false ) ;
            }
		}
	}


	private void handleCursorClick( boolean flag, int dotMin, int dotMax )	{
		if ( GameCanvas.autoPlay ) {
			return ;
        }
		else if ( ( player.flags & 256 ) != 0 )	{
			if ( flag )	{
				if ( player.distance > 400 ) {
					engageNearestEnemy() ;
					return ;
				}
				// These bounds are inclusive, unlike those in checkCursorRange and
				// handleZoneAction.
				if ( hitY >= dotMin && hitY <= dotMax ) {
					moveToCursor() ;
                    return ;
                }
			}
			else {
				moveToStance()  ;
				return  ;
			}
		}
		else if ( getZone() == 2 ) {
			return ;
        }
		else {
			moveToStance()  ;
			return  ;
		}
	}


	private void moveToStance()	{
		switch ( slot )	{
		case 1 :	{
			moveTo( 0, -17920 ) ;
			return ;
		}
		case 2 :
			setDirection( 4, false ) ;
			return ;
		case 3 :
			setDirection( 1, false ) ;
			return ;
		case 4 :
		case 6 :
			if ( getZone() == 2 )	{
				flags = 16 ;
				state = 3 ;
				return ;
			}
			if ( GameCanvas.findUnitWithId( 2 ) != 0 || GameCanvas.hasPendingAttack( 2 ) ) {
				if ( slot == 4 ) {
					moveTo( 11776, -38784 ) ;
					return ;
				}
				moveTo( -11648, -37120 ) ;
				return ;
			}
			setDirection( 2, false ) ;
			return ;
		case 5 :
			setDirection( 3, false ) ;
			return ;
		case 7 :
			// Slots 7 and 9 mirror each other across x = 0.
			moveTo( -33152, -59264 ) ;
			return ;
		case 8 :
			moveTo( 0, -75008 ) ;
			return ;
		case 9 :
			moveTo( 33152, -59264 ) ;
			return ;
		default		:
			return ;
		}
	}


	private void engageNearestEnemy()	{
		Sprite target ;
		if ( ( target = GameCanvas.findMostValuable() ) != null )	{
			// Speed below 192 picks bit 2, below 288 picks bit 4, and anything higher picks bit 8.
			if ( target.speed < 192 ) {
				moveTowardMidpoint( 2, 0, -38400 ) ;
            } else if ( target.speed < 288 ) {
				moveTowardMidpoint( 4, -18560, -19456 ) ;
            } else {
				moveTowardMidpoint( 8, 0, 0 ) ;
            }
		}
	}


	private void moveTowardMidpoint( int dotIndex, int localX, int localY )	{
		if ( ( player.flags & 1 ) != 0 ) {
			// The addition binds before the shift, so this is the midpoint, rounded toward
			// negative infinity. Example: cursorX 1000 with localX -18560 gives -8780.
			moveTo( cursorX + localX >> 1, cursorY + localY >> 1 ) ;
        } else {
			moveTo( player.posX + localX >> 1, player.posY + localY >> 1 ) ;
        }
		// Replaces all flags, clearing 0x80, 0x400 and every other bit.
		flags = dotIndex ;
	}
}
