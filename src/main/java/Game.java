import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

/**
 * The game canvas. It runs the frame loop on its own thread, keeps the roster of sprites, the
 * animation tables and the rules' bookkeeping, and draws the 2D overlay. Everything the sprites
 * read is static.
 *
 * Positions are fixed point with 128 units per world unit: x is lateral, y is depth (the outfield
 * is negative) and z is height. Home plate is (0,0).
 */
public class Game extends Canvas implements Runnable
{
	/**
	 * About 15 frames a second. playTimeout's 2000 ms lasts 31 frames, and followPlay's 900-frame
	 * limit is about 59 s.
	 */
	private static final int FRAME_MS = 66;
	private static final int LAST_INNING = 3;

	// Text ids of pack 295 (lookupString); the texts are in /text295.txt.
	private static final int TEXTS			= 295 << 16;
	private static final int TEXT_BALL		= TEXTS | 80;
	private static final int TEXT_STRIKE	= TEXTS | 81;
	private static final int TEXT_FOUL		= TEXTS | 82;
	private static final int TEXT_OUT		= TEXTS | 83;
	private static final int TEXT_STRIKEOUT	= TEXTS | 84;
	private static final int TEXT_WALK		= TEXTS | 85;
	private static final int TEXT_HIT_BY	= TEXTS | 86;
	private static final int TEXT_HOME_RUN	= TEXTS | 87;
	private static final int TEXT_RUN		= TEXTS | 88;
	private static final int TEXT_SIDES		= TEXTS | 89;
	private static final int TEXT_FINAL		= TEXTS | 90;
	private static final int TEXT_TEAMS		= TEXTS | 91;	// 91 the player, 92 the computer
	private static final int TEXT_HALF		= TEXTS | 93;	// 93 top, 94 bottom
	private static final int TEXT_COUNT		= TEXTS | 95;	// 95 balls, 96 strikes, 97 outs
	private static final int TEXT_MENU		= TEXTS | 98;
	private static final int TEXT_HITS		= TEXTS | 99;
	private static final int TEXT_PITCHES	= TEXTS | 100;	// 100..107 the pitch types

	//--------------------------------------------------------------------------------------------
	// game state

	public static int			gameState ;
	public static int			pitchState ;
	public static int			nextState2 ;
	public static int			gameMode ;
	// Frames spent in the current state, and the frames the state waits before it moves on.
	public static int			stateFrames ;
	public static int			stateLength ;

	// The player's team (0) bats while playerBats; battingSide bats and fieldingTeam fields.
	public static boolean		playerBats ;
	public static int			battingSide ;
	public static int			fieldingTeam ;

	// The count: balls, strikes and outs.
	public static int			balls ;
	public static int			strikes ;
	public static int			outs ;
	// Per base 1..3, the slot of the runner who must go back and touch it after a catch.
	public static int[]			tagUpRunners = new int[ 3 ];

	// Difficulty 0..3, and the game mode (5 is batting practice).
	public static int			skillLevel ;
	public static int			difficulty ;
	public static int			playMode ;
	public static int			autoFielding ;

	public static boolean		hitByPitch ;
	public static boolean		needsRedraw ;
	public static boolean		aiFinished ;
	public static boolean		playFrozen ;
	public static boolean		homeRunTrot ;
	public static boolean		landingHandled ;
	public static boolean		isBusy ;
	public static boolean		batterSwung ;
	public static boolean		replayShot ;
	public static boolean		forcePitchType ;
	public static boolean		pitchCenter ;
	public static boolean		inSwingWindow ;
	public static boolean		pitchInZone ;
	public static boolean		showStrikeZone ;
	public static boolean		flashPending ;

	public static int			coinCount ;
	public static int			msgTime ;
	public static int			windupRoll ;
	public static int			controlBonus ;
	public static int			pitchModifiers ;
	public static int			aimY ;
	public static byte			mphVariation ;
	// Where the pitch crosses the plate: x, depth and height.
	public static int			plateX ;
	public static int			plateY ;
	public static int			plateZ ;
	// The pitch type the player has chosen.
	public static int			chosenPitch ;
	public static int			gameType ;
	public static int			refereeMode ;
	public static int			vibration ;
	public static int			pendingDialog ;
	public static int			flightStartX ;
	public static int			flightStartY ;
	public static int			lastShotSpeed ;
	public static int			lastShotElevation ;
	public static int			lastShotHeading ;
	public static int			powerHitChance ;
	public static int			catchSlot ;
	public static int			runnersOff ;
	public static int			suggestedBase ;
	public static int			practiceBatter ;
	public static int			chasingIndex ;
	// Play watchdog in milliseconds: moving runners keep it at 2000.
	public static int			playTimeout ;

	// Keys pressed this frame, keys held, keys released this frame (digit n is 1 << (n + 1)).
	public static int			inputFlags ;
	public static int			keysHeld ;
	public static int			keysReleased ;
	public static int			lastKey ;

	//--------------------------------------------------------------------------------------------
	// roster

	public static Sprite[]		sprites = new Sprite[ 21 ];
	// The batter (slot 14) and the pitcher (slot 15).
	public static Sprite		batter ;
	public static Sprite		pitcher ;
	public static Sprite		selectedFielder ;
	public static Sprite		selectedUnit ;
	public static Sprite		focusUnit ;

	public static final Random	random = new Random();

	//--------------------------------------------------------------------------------------------
	// drawing

	public static MeshObject[]	billboards = new MeshObject[ 10 ];
	public static AnimatedMesh[] models = new AnimatedMesh[ 6 ];
	public static Texture2D[]	textures = new Texture2D[ 3 ];

	// The ball's trail: its last two positions (x, height, depth), how many are stored and the
	// oldest one.
	public static int[]			trailX = new int[ 2 ];
	public static int[]			trailY = new int[ 2 ];
	public static int[]			trailZ = new int[ 2 ];
	public static int			trailLength ;
	public static int			trailOldest ;

	//--------------------------------------------------------------------------------------------
	// tables

	/**
	 * Player ratings, one row per player (team * 20 + roster index): [10] fielding position 1..9,
	 * [11] contact, [12] power, [13] speed, [14] arm, [15] and [16] the rest of the stat block;
	 * [19] counts contacts and [28] stolen bases.
	 */
	public static short[][]		unitStats =
		{
			{0,0,0,0,0,0,0,0,0,0,	8,12, 8,18,10, 6, 4,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	6,11, 6,16,12, 5, 5,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	3,10,14, 8, 8, 7, 6,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	7, 9,15,10, 9, 8, 6,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	5,10,12, 9,13, 6, 5,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	9, 9,11,11,14, 6, 5,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	2, 8,10, 6,12, 5, 7,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	4,10, 7,15, 9, 5, 4,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	1, 5, 4, 7,15, 4, 8,	0,0,0,0,0,0,0,0,0,0,0,0},
			new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ],
			new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ],
			{0,0,0,0,0,0,0,0,0,0,	4,11, 7,17, 9, 6, 4,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	8,10, 9,16,11, 5, 5,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	7,11,13,10,10, 7, 6,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	3,10,15, 8, 8, 8, 6,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	9, 9,12,10,13, 6, 5,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	5, 9,11, 9,14, 6, 5,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	6, 8, 6,15,12, 5, 4,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	2, 8, 9, 6,13, 5, 7,	0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,	1, 4, 3, 6,16, 4, 8,	0,0,0,0,0,0,0,0,0,0,0,0},
			new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ],
			new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ], new short[ 29 ]
		};

	// Batting order of each team (roster index per order slot) and the current order slot.
	public static int[][]		battingOrder = { {0,1,2,3,4,5,6,7,8}, {0,1,2,3,4,5,6,7,8} };
	public static int[]			battingSlot = new int[ 2 ];
	// [9..17]: the fielding position of the player's order slots 0..8.
	public static int[]			lineupPositions = { 0,0,0,0,0,0,0,0,0,	8,6,3,7,5,9,2,4,1 };
	// Fielders' reaction frames: [(player bats ? 0 : 8) + 2 * skillLevel + (outfielder ? 1 : 0)].
	public static int[]			reactionTable = { 4,6, 5,7, 6,8, 7,9,		8,10, 7,9, 6,8, 5,7 };
	// Break of each pitch type, the computer's pitch mix in percent and its best pitches.
	public static int[]			pitchBreaks = { 14,12,12,10,16,12,11,13 };
	public static int[]			pitchMix = { 30,15,15,10,10,10,5,5 };
	public static int[]			bestPitches = { 0,1,2,5 };

	//--------------------------------------------------------------------------------------------
	// field geometry

	/**
	 * The outfield wall as two polylines ordered by x, left (x < 0) and right, with per segment
	 * its slope (7-bit fixed point) and the y where it crosses x = 0: y = (slope * x >> 7) + base.
	 */
	public static int[][]		leftWallCorners = { {-86400,-64000}, {-64000,-68000}, {-38400,-99840}, {0,-115200} };
	public static int[][]		rightWallCorners = { {0,-115200}, {38400,-99840}, {64000,-68000}, {86400,-64000} };
	public static int[][]		leftWallSegments = segmentsOf( leftWallCorners );
	public static int[][]		rightWallSegments = segmentsOf( rightWallCorners );

	// How far behind the wall line the wall's face still counts, and the radius around home
	// plate where a batted ball is neither fair nor foul yet.
	private static final int	WALL_DEPTH = 1024;
	private static final int	HOME_AREA = 2560;

	//--------------------------------------------------------------------------------------------
	// animation tables

	// animState slots: 0,1 position, 2 model, 3 slot value, 4 loop, 5 ticks since the start,
	// 6 sequence, 7 queued sequence, 8 frame, 9 finished.
	private static final int	BALL_MODEL = 6;

	/**
	 * Per model (pitcher, batter, catcher, fielder, runner, extra, ball) and sequence 0..9: the
	 * frame count, the ticks each frame shows and 1 for a sequence that loops.
	 */
	private static final byte[]	SEQUENCES =
		{
			12,2,0,	2,6,1,	6,2,0,	2,6,1,	2,6,1,	2,6,1,	2,6,1,	2,6,1,	2,6,1,	2,6,1,
			7,1,0,	4,3,0,	3,2,0,	5,2,0,	4,2,0,	4,2,0,	6,2,0,	2,6,1,	2,6,1,	2,6,1,
			2,4,1,	4,2,0,	6,2,0,	2,4,1,	2,4,1,	2,4,1,	2,4,1,	2,4,1,	2,4,1,	2,4,1,
			4,2,1,	2,6,1,	2,6,1,	8,2,0,	8,2,0,	8,2,0,	8,2,0,	10,2,0,	8,2,0,	8,2,0,
			4,2,1,	2,6,1,	6,2,0,	4,2,0,	6,3,0,	2,6,1,	6,3,0,	6,3,0,	2,6,1,	2,6,1,
			2,8,1,	6,3,0,	6,3,0,	6,3,0,	6,3,0,	6,3,0,	2,8,1,	2,8,1,	2,8,1,	2,8,1,
			1,1,1,	1,1,1,	1,1,1,	1,1,1,	1,1,1,	1,1,1,	1,1,1,	1,1,1,	1,1,1,	1,1,1
		};

	// The fielders' spots: pitcher, catcher, first, second, third, short, left, centre, right.
	// The catcher waits 56 cells behind the plate and walks up to it once the ball is hit: a pitch
	// is hit as far as 30 cells behind the plate, and a ball is any fielder's whose line it
	// crosses within 25 cells of him, so nearer he would take balls hit away from him.
	private static final int[]	FIELDER_SPOTS =
		{
			0,0,	0,-17920,	0,7168,	18560,-19456,	11776,-38784,	-18560,-19456,	-11648,-37120,
			-33152,-59264,	0,-75008,	33152,-59264
		};

	//--------------------------------------------------------------------------------------------
	// the loop, the score and the overlay

	private static Thread		thread ;
	private static final Object	keyLock = new Object();
	private static int			pressedKeys ;
	private static int			releasedKeys ;
	private static boolean		menuOpen ;
	private static int			menuKey ;

	static int					inning ;
	static int[]				runs = new int[ 2 ];
	private static int[]		hits = new int[ 2 ];
	private static int[]		pitches = new int[ 2 ];
	private static int			lastPitchType = -1 ;
	private static boolean		atBatOver ;
	/**
	 * Indexed by runner slot 10..13.
	 */
	private static int[]		basesAtPitch = new int[ 14 ];

	private static String		message ;
	private static int			messageX, messageY ;
	private static Hashtable	texts = new Hashtable();
	private static SpriteSheet	lights ;

	// Queued billboard points: x, height, depth, size, colour.
	private static float[]		points = new float[ 5 * 96 ];
	private static int			pointCount ;
	private static Graphics		screen ;

	public Game()
	{
		// Full screen first: LayoutManager reads this canvas's size.
		setFullScreenMode( true );
	}

	//--------------------------------------------------------------------------------------------
	// start and loop

	/**
	 * Called by startApp on the host's lifecycle thread: starts the game thread, or resumes it,
	 * and returns. On the game thread it loads everything, shows the canvas and runs the loop
	 * until destroyApp lets go of the game.
	 */
	public void run()
	{
		// This one method serves two threads: the lifecycle thread only starts or resumes the
		// game, and the game thread runs the loop.
		if( Thread.currentThread()!=thread )
		{
			GloftDJ73.paused = false;
			// The game thread starts only once; a later call just clears paused.
			if( thread==null )
			{
				thread = new Thread( this );
				thread.start();
			}
			return;
		}

		load();
		Display.getDisplay( GloftDJ73.instance ).setCurrent( this );

		while( GloftDJ73.game==this )
		{
			long start = System.currentTimeMillis();
			// Painting advances the animations, so a paused game is not painted either.
			if( !GloftDJ73.paused )
			{
				frame();
				repaint();
				// serviceRepaints waits for paint, so frame() and paint never run at the same time
				// on the sprites.
				serviceRepaints();
			}

			// A frame that took longer than FRAME_MS still sleeps 1 ms, so the other threads get
			// to run. For example, a 50 ms frame sleeps 16 ms.
			long wait = FRAME_MS - ( System.currentTimeMillis() - start );
			try
			{
				Thread.sleep( wait>1 ? wait : 1 );
			}
			catch( InterruptedException e )
			{
			}
		}
	}

	protected void showNotify()
	{
		GloftDJ73.paused = false;
	}

	static void load()
	{
		Sprite.loadSineTable( readResource("/sin.bin") );
		Sprite.loadAngleTable( readResource("/atan.bin") );

		billboards[1] = new MeshObject( readResource("/billboard1.m3g"), true, true, CompositingMode.ALPHA, 1.0F );
		billboards[8] = new MeshObject( readResource("/billboard8.m3g"), true, true, CompositingMode.ALPHA, 1.0F );
		billboards[9] = new MeshObject( readResource("/billboard9.m3g"), true, true, CompositingMode.ALPHA, 1.0F );

		byte[] texCoords	= readResource("/mesh.tex");
		byte[] strips		= readResource("/mesh.str");
		byte[] positions	= readResource("/mesh.pos");
		for( int i=0 ; i<models.length ; i++ )
		{
			models[i] = new AnimatedMesh( texCoords, strips, positions, readResource("/model"+i+".idx"), PolygonMode.CULL_BACK );
		}

		// Each texture: width, height, palette size, the RGB palette, then one index per pixel.
		for( int i=0 ; i<textures.length ; i++ )
		{
			byte[] data = readResource( "/texture"+i+".bin" );
			// Masked so the sizes read as 0..255.
			int width = data[0] & 0xFF, height = data[1] & 0xFF, colours = data[2] & 0xFF;
			byte[] palette = new byte[ colours*3 ];
			byte[] pixels = new byte[ width*height ];
			System.arraycopy( data, 3, palette, 0, palette.length );
			System.arraycopy( data, 3+palette.length, pixels, 0, pixels.length );
			textures[i] = MeshObject.createTexture( MeshObject.createImage(pixels, palette, width, height),
							Texture2D.FUNC_MODULATE, Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST );
		}

		lights = new SpriteSheet();
		lights.parseSpriteData( readResource("/lights.bin"), 0 );

		StringTable.init();
		SceneRenderer.getInstance();
		createSprites();
		startGame();
	}

	private static byte[] readResource( String name )
	{
		try
		{
			InputStream in = Game.class.getResourceAsStream( name );
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] chunk = new byte[ 1024 ];
			int n;
			// read gives -1 at the end of the stream.
			while( (n = in.read(chunk))>0 )
			{
				data.write( chunk, 0, n );
			}
			in.close();
			return data.toByteArray();
		}
		catch( Exception e )
		{
			// A missing resource fails here as well, because getResourceAsStream returns null for
			// it.
			throw new RuntimeException( "cannot read "+name );
		}
	}

	/**
	 * The ball in slot 0, fielders 1..9, the batter 14, the pitcher 15, the catcher 16 and the
	 * umpire and coaches 17..20. Each constructor registers itself through addSprite.
	 */
	private static void createSprites()
	{
		Sprite.ball = new Sprite( 0, 0, -17920, 2432, 0, 0, false, false );
		for( int i=1 ; i<=9 ; i++ )
		{
			new Sprite( i, FIELDER_SPOTS[i<<1], FIELDER_SPOTS[(i<<1)+1], 0, 0, 0, true, true ).setMesh( models[3] );
		}
		batter = new Sprite( 14, -1600, 0, 0, 0, 0, true, true );
		batter.setMesh( models[1] );
		pitcher = new Sprite( 15, 0, -17920, 0, 0, 0, true, true );
		pitcher.setMesh( models[0] );
		new Sprite( 16, 0, 1280, 0, 0, 0, true, true ).setMesh( models[2] );
		new Sprite( 17, 0, 3072, 0, 0, 0, true, true ).setMesh( models[5] );
		new Sprite( 18, 25600, -14080, 0, 0, 0, true, true ).setMesh( models[5] );
		new Sprite( 19, -25600, -14080, 0, 0, 0, true, true ).setMesh( models[5] );
		new Sprite( 20, 12800, 7680, 0, 0, 0, true, true ).setMesh( models[5] );
	}

	/**
	 * One frame: the keys, every sprite's update, then what the current state waits for.
	 */
	static void frame()
	{
		// Key events arrive on another thread. Taking the presses and clearing them under one lock
		// means a press that lands between the two steps is not lost.
		synchronized( keyLock )
		{
			inputFlags = pressedKeys;
			keysReleased = releasedKeys;
			pressedKeys = releasedKeys = 0;
		}

		// While the menu is open the game stands still: no sprite updates, timers or state
		// changes.
		if( menuOpen )
		{
			if( StringTable.handleKey(menuKey) )
			{
				menuOpen = false;
			}
			menuKey = 0;
			if( StringTable.pendingUrl!=null )
			{
				try
				{
					GloftDJ73.instance.platformRequest( StringTable.pendingUrl );
				}
				catch( Exception e )
				{
				}
				StringTable.pendingUrl = null;
			}
			return;
		}

		stateFrames++;
		inSwingWindow = false;
		if( playTimeout>0 )
		{
			playTimeout -= FRAME_MS;
		}
		if( msgTime>0 )
		{
			msgTime--;
		}

		// The ball moves only once it has left a hand: the pitcher's at the release, a fielder's
		// at his throw.
		Sprite ball = sprites[0];
		for( int i=0 ; i<sprites.length ; i++ )
		{
			// Slot 0 is the ball and is skipped until it has left a hand. Updates run in slot
			// order.
			if( sprites[i]!=null && (i!=0 || ball.released) )
			{
				sprites[i].update();
			}
		}

		switch( gameState )
		{
			case 21:
				// The computer pitches after a short wait.
				if( pitcher.state==0 && stateFrames>stateLength )
				{
					pitcher.state = 1;
				}
				if( ball.released )
				{
					setState( 7 );
				}
				break;

			case 48:
				if( pitcher.state==0 )
				{
					choosePitch( ball );
				}
				if( ball.released )
				{
					setState( 1 );
				}
				break;

			case 1:
			case 7:
				// A ball state of 0..7 is still a pitch type; beginPlay sets 9, so a play starts
				// only once.
				if( (ball.flags & 0x100)!=0 && ball.state<=7 )
				{
					beginPlay( ball );
				}
				else if( pitcher.state==4 && Sprite.runnerCount==0 )
				{
					onBallReturned();
				}
				break;

			case 3:
				followPlay( ball );
				break;

			case 11:
			case 36:
				if( hitByPitch )
				{
					hitByPitch = false;
					showMessage( lookupString(TEXT_HIT_BY), 0, 0, 30, false );
					walk();
				}
				// Waits both for the state's frames and for the play watchdog, so moving runners
				// hold the next pitch back.
				if( stateFrames>stateLength && playTimeout<=0 )
				{
					nextPitch();
				}
				break;

			case 8:
				if( stateFrames>stateLength )
				{
					changeSides();
				}
				break;

			case 13:
				// The final score can be skipped by a key only after 15 frames, so a key still
				// pressed from the last play does not skip it at once.
				if( stateFrames>stateLength || (inputFlags!=0 && stateFrames>15) )
				{
					startGame();
				}
				break;
		}
	}

	private static void startGame()
	{
		inning = 1;
		runs[0] = runs[1] = 0;
		hits[0] = hits[1] = 0;
		pitches[0] = pitches[1] = 0;
		battingSlot[0] = battingSlot[1] = 0;
		battingSide = 0;
		startHalf();
	}

	/**
	 * The player's team bats in the top of each inning and fields in the bottom.
	 */
	private static void startHalf()
	{
		playerBats = battingSide==0;
		fieldingTeam = 1-battingSide;
		outs = 0;
		// Runner slots 10..13 are emptied at every change of sides.
		for( int i=10 ; i<14 ; i++ )
		{
			sprites[i] = null;
		}
		Sprite.runnerCount = 0;
		tagUpRunners[0] = tagUpRunners[1] = tagUpRunners[2] = 0;
		for( int i=1 ; i<=9 ; i++ )
		{
			sprites[i].loadFielderStats( i );
		}
		atBatOver = false;
		batterUp();
	}

	private static void batterUp()
	{
		balls = strikes = 0;
		batter.loadBatterStats();
		startPitch();
	}

	private static void startPitch()
	{
		Sprite ball = sprites[0];
		ball.resetForPitch();
		Sprite.pitchCall = 0;
		Sprite.baseHoldTicks = 0;
		Sprite.timingText = null;
		Sprite.homeRunTrot = homeRunTrot = false;
		batterSwung = false;
		trailLength = trailOldest = 0;
		selectedUnit = null;
		SceneRenderer.getInstance().clearLayers();

		for( int i=1 ; i<=9 ; i++ )
		{
			Sprite s = sprites[i];
			s.posX = s.targetX = FIELDER_SPOTS[i<<1];
			s.posY = s.targetY = FIELDER_SPOTS[(i<<1)+1];
			s.posZ = s.velX = s.velY = 0;
			s.state = 0;
			s.flags = 16;
			s.ammo = 1;
			s.active = s.released = true;
			s.controlled = s.hasBall = false;
			s.playIdle();
		}
		selectedFielder = sprites[1];
		batter.released = true;
		batter.returnToStance();
		pitcher.state = 0;
		pitcher.hasBall = true;
		setSpriteSequence( pitcher.animState, 1, false );

		// The player aims at the middle of the strike zone.
		ball.targetX = 0;
		ball.targetZ = 1408;
		// The pitch is counted before it is thrown, and pitchEffectiveness reads this count.
		pitches[fieldingTeam]++;
		setState( playerBats ? 21 : 48 );
	}

	/**
	 * While the player pitches: 4/6 and 2/8 (or the arrows) move the aim, 1 and 3 change the
	 * pitch type, 5 or FIRE throws.
	 */
	private static void choosePitch( Sprite ball )
	{
		// Each mask joins a joystick bit with a digit bit (digit n is 1 << (n + 1)): 0x80020 is
		// LEFT or 4, 0x100080 RIGHT or 6, 0x40008 UP or 2, 0x200200 DOWN or 8, and 0x400040 FIRE
		// or 5. The aim moves in steps of one world unit and stays within ±768 across and
		// 256..2560 high.
		if( (inputFlags & 0x80020)!=0 && ball.targetX>-768 )
			ball.targetX -= 128;
		if( (inputFlags & 0x100080)!=0 && ball.targetX<768 )
			ball.targetX += 128;
		if( (inputFlags & 0x40008)!=0 && ball.targetZ<2560 )
			ball.targetZ += 128;
		if( (inputFlags & 0x200200)!=0 && ball.targetZ>256 )
			ball.targetZ -= 128;
		if( (inputFlags & 0x4)!=0 )
			chosenPitch = (chosenPitch+7) % 8;
		if( (inputFlags & 0x10)!=0 )
			chosenPitch = (chosenPitch+1) % 8;
		if( (inputFlags & 0x400040)!=0 )
		{
			ball.state = chosenPitch;
			pitcher.state = 1;
		}
	}

	/**
	 * The batter made contact: the ball flies, the batter becomes a runner and the camera
	 * follows the ball.
	 */
	private static void beginPlay( Sprite ball )
	{
		ball.state = 9;
		ball.active = true;
		setState( 3 );
		atBatOver = true;
		playTimeout = 2000;
		new Sprite( 10, 0, 0, 0, 0, 0, true, true ).setMesh( models[4] );
		// The bases the runners held at the pitch, the batter-runner's being home (4).
		for( int i=10 ; i<14 ; i++ )
		{
			if( sprites[i]!=null )
				basesAtPitch[i] = sprites[i].base;
		}
		// The fielders stand idle through the pitch and take up the play now.
		for( int i=1 ; i<=9 ; i++ )
		{
			sprites[i].state = 3;
		}
		if( !playerBats )
		{
			ball.selectFielder();
			for( int i=1 ; i<=9 ; i++ )
			{
				if( sprites[i].controlled )
					selectedFielder = sprites[i];
			}
		}
		SceneRenderer.getInstance().pushLayer( 26, focusUnit );
	}

	private static void followPlay( Sprite ball )
	{
		Sprite.playFrames++;
		for( int i=1 ; i<=9 ; i++ )
		{
			if( sprites[i].controlled )
				selectedFielder = sprites[i];
		}

		// Runners the player steers score here and go when forced; the others, in their own update.
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite runner = sprites[i];
			if( runner!=null && runner.state==3 && (runner.flags & 0x2000)==0 )
			{
				if( runner.currentBase()==4 )
					scoreRunner( runner, false );
				else if( homeRunTrot || (playerBats && runner.forcedBase()>0) )
					runner.activate();
			}
		}

		// The ball is in play and no longer in flight, so a fielder holds it.
		boolean held = ball.state==9 && !ball.released;
		if( outs>=3 || (held && playTimeout<=0) || (homeRunTrot && Sprite.runnerCount==0) || stateFrames>900 )
		{
			endPlay();
		}
	}

	private static void endPlay()
	{
		deadBall();
		SceneRenderer.getInstance().clearLayers();
		Sprite.homeRunTrot = homeRunTrot = false;
		setState( 11 );
	}

	/**
	 * After a pitch or a play: the final score, the change of sides, the next batter or the next
	 * pitch to this one.
	 */
	private static void nextPitch()
	{
		// From inning 3 on, the game ends in the bottom half once the computer leads, or at its
		// third out with the score not tied; in the top half, at the third out if the computer
		// already leads. A tie after the bottom half goes on to another inning, for example 2-2 in
		// the bottom of the 3rd goes to the 4th.
		if( inning>=LAST_INNING && (battingSide==1 ? runs[1]>runs[0] || (outs>=3 && runs[0]!=runs[1]) : outs>=3 && runs[1]>runs[0]) )
		{
			showMessage( lookupString(TEXT_FINAL), 0, 0, 100, false );
			setState( 13 );
		}
		else if( outs>=3 )
		{
			showMessage( lookupString(TEXT_SIDES), 0, 0, 30, false );
			setState( 8 );
		}
		else if( atBatOver )
		{
			atBatOver = false;
			// The batting order wraps after the ninth slot.
			battingSlot[battingSide] = (battingSlot[battingSide]+1) % 9;
			batterUp();
		}
		else
		{
			startPitch();
		}
	}

	private static void changeSides()
	{
		if( battingSide==1 )
		{
			inning++;
		}
		battingSide = 1-battingSide;
		// The third out skipped the next batter: the side that batted starts after him next time.
		battingSlot[1-battingSide] = (battingSlot[1-battingSide]+1) % 9;
		startHalf();
	}

	/**
	 * Ball four or a hit batter: the batter takes first and every forced runner moves up.
	 */
	private static void walk()
	{
		new Sprite( 10, 0, 0, 0, 0, 0, true, true ).setMesh( models[4] );
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite runner = sprites[i];
			if( runner!=null && runner.base!=4 && runner.forcedBase()>0 )
				runner.activate();
		}
		atBatOver = true;
	}

	/**
	 * Frames each state waits before it moves on.
	 */
	public static void setState( int state )
	{
		gameState = state;
		stateFrames = 0;
		pitchState = playerBats ? 21 : 48;
		switch( state )
		{
			case 21:	stateLength = 20; break;
			case 1:
			case 7:		stateLength = 12; break;
			case 8:		stateLength = 30; break;
			case 13:	stateLength = 150; break;
			default:	stateLength = 20; break;
		}
	}

	//--------------------------------------------------------------------------------------------
	// input

	protected void keyPressed( int keyCode )
	{
		lastKey = keyCode;
		if( menuOpen )
		{
			// While the menu is open presses go to the menu only, but releases still clear the
			// held bits.
			menuKey = menuCode( keyCode );
			return;
		}
		// Either soft key opens the promotions menu.
		if( (keyCode==-6 || keyCode==-7) && StringTable.hasData )
		{
			StringTable.startMenu( lookupString(TEXT_MENU) );
			menuOpen = true;
			return;
		}
		int bit = keyBit( keyCode );
		synchronized( keyLock )
		{
			pressedKeys |= bit;
			keysHeld |= bit;
		}
	}

	protected void keyReleased( int keyCode )
	{
		int bit = keyBit( keyCode );
		synchronized( keyLock )
		{
			releasedKeys |= bit;
			keysHeld &= ~bit;
		}
	}

	private int keyBit( int keyCode )
	{
		if( keyCode>=KEY_NUM0 && keyCode<=KEY_NUM9 )
			return 1 << (keyCode-KEY_NUM0+1);
		// Only codes -1..-5 go through getGameAction. Other negative codes, the soft keys among
		// them when they do not open the menu, set no bit.
		if( keyCode>=0 || keyCode<-5 )
			return 0;
		switch( getGameAction(keyCode) )
		{
			case UP:	return 0x40000;
			case LEFT:	return 0x80000;
			case RIGHT:	return 0x100000;
			case DOWN:	return 0x200000;
			case FIRE:	return 0x400000;
		}
		return 0;
	}

	/**
	 * The menu's own codes: digits 0..9 are 1..10 (so 2, 4, 6, 8 and 5 also move and select),
	 * the joystick is up 21, down 32, left 23, right 24 and select 25; the left soft key selects
	 * and the right one goes back (26).
	 */
	private int menuCode( int keyCode )
	{
		if( keyCode>=KEY_NUM0 && keyCode<=KEY_NUM9 )
			return keyCode-KEY_NUM0+1;
		if( keyCode==-6 )
			return 25;
		if( keyCode==-7 )
			return 26;
		if( keyCode>=0 || keyCode<-5 )
			return 0;
		switch( getGameAction(keyCode) )
		{
			case UP:	return 21;
			case DOWN:	return 32;
			case LEFT:	return 23;
			case RIGHT:	return 24;
			case FIRE:	return 25;
		}
		return 0;
	}

	//--------------------------------------------------------------------------------------------
	// animation sequencer

	public static int[] createDefaultTable()
	{
		int[] table = new int[ 15 ];
		// A sequence of -1 means none is set, and advanceAnimation does nothing.
		table[6] = -1;
		table[7] = -1;
		return table;
	}

	/**
	 * The ball's table, at cell (x, y).
	 */
	public static int[] createBallTable( int x, int y )
	{
		int[] table = createDefaultTable();
		setModel( table, BALL_MODEL, 1 );
		setTablePosition( table, x, y );
		return table;
	}

	public static void setModel( int[] table, int model, int value )
	{
		table[2] = model;
		table[3] = value;
	}

	public static void setTablePosition( int[] table, int x, int y )
	{
		table[0] = x;
		table[1] = y;
	}

	public static void startSequence( int[] table, int sequence )
	{
		setSpriteSequence( table, sequence, false );
	}

	/**
	 * Starts a sequence unless it is already playing, so callers may ask every frame. A negative
	 * sequence changes nothing. With loop set the sequence loops whatever its table says.
	 */
	public static void setSpriteSequence( int[] table, int sequence, boolean loop )
	{
		// Asking again for a sequence that has finished restarts it.
		if( sequence<0 || (sequence==table[6] && table[9]==0) )
			return;
		setAnimationState( table, sequence, 0, 0, loop );
	}

	public static void setAnimationState( int[] table, int sequence, int frame, int ticks, boolean loop )
	{
		table[6] = sequence;
		table[8] = frame;
		table[5] = ticks;
		table[4] = loop ? 1 : 0;
		table[7] = -1;
		table[9] = 0;
	}

	/**
	 * Restarts the current sequence from its first frame.
	 */
	public static void restartSequence( int[] table )
	{
		table[8] = 0;
		table[5] = 0;
		table[7] = -1;
		table[9] = 0;
	}

	/**
	 * One tick. A sequence that does not loop holds its last frame once finished; one that loops
	 * reports finished on the tick it wraps. Callers write the sequence and frame directly, so
	 * both are clamped to the table.
	 */
	public static void advanceAnimation( int[] table )
	{
		if( table[6]<0 )
			return;
		// Three bytes per sequence and ten sequences per model. For example the ball, model 6
		// sequence 0, starts at byte 180. Only the sequence is clamped, so the model must be 0..6.
		int index = ( table[2]*10 + Math.min(table[6], 9) )*3;
		int frames = SEQUENCES[index];
		boolean loop = SEQUENCES[index+2]!=0 || table[4]!=0;
		if( table[8]>=frames )
			table[8] = frames-1;
		if( loop )
			table[9] = 0;
		else if( table[9]!=0 )
			return;
		// A frame lasts SEQUENCES[index+1] ticks. The pitcher's sequence 0 has 12 frames of 2
		// ticks, so it finishes on tick 24.
		if( ++table[5] % SEQUENCES[index+1]==0 )
		{
			if( table[8]+1<frames )
			{
				table[8]++;
			}
			else
			{
				table[9] = 1;
				if( loop )
					table[8] = 0;
			}
		}
	}

	public static boolean isSequenceFinished( int[] table )
	{
		return table[9]!=0;
	}

	//--------------------------------------------------------------------------------------------
	// roster and lookups

	public static void addSprite( Sprite sprite )
	{
		// A new sprite replaces whatever was in its slot.
		sprites[sprite.rosterIndex] = sprite;
	}

	public static void removeSprite( Sprite sprite )
	{
		// Clears the slot only while it still holds this sprite, so a sprite that was replaced
		// cannot remove its replacement.
		if( sprites[sprite.rosterIndex]==sprite )
			sprites[sprite.rosterIndex] = null;
	}

	/**
	 * The sprite in slots lo..hi nearest to (x, y); a tie goes to the lower slot.
	 */
	public static Sprite findNearest( int x, int y, int lo, int hi )
	{
		Sprite nearest = null;
		// Squared distances are kept in long: coordinates reach about 115200, and their square is
		// past int.
		long best = Long.MAX_VALUE;
		for( int i=lo ; i<=hi ; i++ )
		{
			Sprite s = sprites[i];
			if( s!=null )
			{
				long dx = s.posX-x, dy = s.posY-y;
				// A strict less-than keeps the earlier slot on a tie.
				if( dx*dx+dy*dy<best )
				{
					best = dx*dx+dy*dy;
					nearest = s;
				}
			}
		}
		return nearest;
	}

	private static boolean isRunner( Sprite sprite )
	{
		return sprite!=null && (sprite.flags & 0x2000)==0;
	}

	public static Sprite findNearestRunner( int x, int y )
	{
		Sprite nearest = null;
		long best = Long.MAX_VALUE;
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite s = sprites[i];
			if( isRunner(s) )
			{
				long dx = s.posX-x, dy = s.posY-y;
				if( dx*dx+dy*dy<best )
				{
					best = dx*dx+dy*dy;
					nearest = s;
				}
			}
		}
		return nearest;
	}

	/**
	 * The first runner other than except who stands on, or has left from, the base.
	 */
	public static Sprite findRunnerAtBase( int base, Sprite except )
	{
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite s = sprites[i];
			if( isRunner(s) && s!=except && s.base==base )
				return s;
		}
		return null;
	}

	/**
	 * Whether a runner other than self still stands on the base; one who has left it holds it no more.
	 */
	public static boolean isBaseHeld( int base, Sprite self )
	{
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite s = sprites[i];
			if( isRunner(s) && s!=self && s.base==base && s.state==3 )
				return true;
		}
		return false;
	}

	/**
	 * Runners tied to the base: those on it, and with incoming also those who left the base before
	 * it and run to it.
	 */
	public static int countRunnersAt( int base, boolean incoming )
	{
		int count = 0;
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite s = sprites[i];
			if( isRunner(s) && (s.base==base || (incoming && s.targetBase==base && s.state!=3)) )
				count++;
		}
		return count;
	}

	/**
	 * Runners behind this one: on a lower base, the batter running to first, or the batter-runner
	 * of the play on the same base.
	 */
	public static int countRunnersBehind( Sprite runner )
	{
		int count = 0;
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite s = sprites[i];
			if( isRunner(s) && s!=runner && (s.base<runner.base || (s.base==4 && s.targetBase==1) || (s.base==runner.base && basesAtPitch[i]==4)) )
				count++;
		}
		return count;
	}

	/**
	 * The fielder standing on the base, or 0.
	 */
	public static int fielderOnBase( int base )
	{
		for( int i=1 ; i<=9 ; i++ )
		{
			if( sprites[i].baseAtPosition()==base )
				return i;
		}
		return 0;
	}

	public static boolean hasFielderRunningTo( int base )
	{
		for( int i=1 ; i<=9 ; i++ )
		{
			if( (sprites[i].flags & 0x100)!=0 && sprites[i].targetBase==base )
				return true;
		}
		return false;
	}

	/**
	 * The base the lead runner runs to, or 0.
	 */
	public static int leadRunnerBase()
	{
		int level = 0;
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite s = sprites[i];
			if( isRunner(s) && s.targetBase>level )
				level = s.targetBase;
		}
		return level;
	}

	/**
	 * The lead runner; findLeadRunnerBetweenBases only looks at runners between bases.
	 */
	public static Sprite findLeadRunner()
	{
		return leadRunner( false );
	}

	public static Sprite findLeadRunnerBetweenBases()
	{
		return leadRunner( true );
	}

	private static Sprite leadRunner( boolean running )
	{
		Sprite lead = null;
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite s = sprites[i];
			// The runner with the greatest speed wins; on a tie the lower slot stays.
			if( isRunner(s) && (!running || s.currentBase()==0) && (lead==null || s.speed>lead.speed) )
				lead = s;
		}
		return lead;
	}

	/**
	 * The fielder holding the ball, or null.
	 */
	public static Sprite findBallHolder()
	{
		for( int i=1 ; i<=9 ; i++ )
		{
			if( sprites[i].hasBall )
				return sprites[i];
		}
		return null;
	}

	/**
	 * Fielders other than except, and not the one holding the ball, give up chasing the ball;
	 * while it is still loose (chasing) also the cut-off men.
	 */
	public static void releaseOthers( boolean chasing, int except )
	{
		// While the ball is loose, sprites with flag 0x400 are released too; otherwise only those
		// with 0x80.
		int jobs = chasing ? 0x480 : 0x80;
		for( int i=1 ; i<=9 ; i++ )
		{
			Sprite s = sprites[i];
			if( i!=except && !s.hasBall && (s.flags & jobs)!=0 )
			{
				s.velX = s.velY = 0;
				s.flags = 16;
				s.state = 3;
				s.playIdle();
			}
		}
	}

	public static void deselectFielders()
	{
		for( int i=1 ; i<=9 ; i++ )
		{
			sprites[i].controlled = false;
		}
	}

	//--------------------------------------------------------------------------------------------
	// the rules

	/**
	 * The pitch reached the catcher: a swing or a pitch through the zone is a strike, anything
	 * else a ball. Returns 0 when the third out ends the half, so the ball is not thrown back.
	 */
	public static int callPitch()
	{
		if( gameState!=7 && gameState!=1 )
			return 0;

		if( batterSwung || Sprite.pitchCall==1 )
		{
			strikes++;
			showMessage( lookupString(TEXT_STRIKE), 0, 0, 20, false );
		}
		else
		{
			balls++;
			showMessage( lookupString(TEXT_BALL), 0, 0, 20, false );
		}

		// Strike three is checked first, and only one of the two can happen per pitch.
		if( strikes==3 )
		{
			outs++;
			atBatOver = true;
			showMessage( lookupString(TEXT_STRIKEOUT), 0, 0, 30, false );
		}
		else if( balls==4 )
		{
			showMessage( lookupString(TEXT_WALK), 0, 0, 30, false );
			walk();
		}

		// The third out ends the half from here at once: the ball is dead and nextPitch moves on
		// before the ball is thrown back.
		if( outs>=3 )
		{
			deadBall();
			nextPitch();
			return 0;
		}
		return 1;
	}

	/**
	 * The batted ball is dead. A foul is a strike up to two strikes, the runners go back to the
	 * bases they held at the pitch and the batter stays up; any other dead ball ends the play as it
	 * stands.
	 */
	public static void finishPlay( boolean foul )
	{
		if( foul )
		{
			atBatOver = false;
			// A foul never makes strike three.
			if( strikes<2 )
				strikes++;
			showMessage( lookupString(TEXT_FOUL), 0, 0, 30, false );
			for( int i=10 ; i<14 ; i++ )
			{
				Sprite runner = sprites[i];
				if( isRunner(runner) )
				{
					// The batter-runner leaves the field on a foul, and the batter stays up.
					if( runner.base==4 || basesAtPitch[i]==4 )
					{
						removeSprite( runner );
						Sprite.runnerCount--;
					}
					else
					{
						runner.placeOnBase( basesAtPitch[i] );
						runner.velX = runner.velY = 0;
						runner.state = 3;
						runner.flags = 4;
						runner.standOnBase();
					}
				}
			}
		}
		endPlay();
	}

	/**
	 * A fair ball left the park: every runner trots home.
	 */
	public static void handleOutOfPark()
	{
		deadBall();
		Sprite.homeRunTrot = homeRunTrot = true;
		showMessage( lookupString(TEXT_HOME_RUN), 0, 0, 40, false );
	}

	public static void registerHit()
	{
		hits[battingSide]++;
	}

	/**
	 * Batting practice: the swing is over once its ball lands.
	 */
	public static void handleLanding()
	{
		landingHandled = true;
		endPlay();
	}

	public static void addRun()
	{
		runs[battingSide]++;
	}

	public static void addOut()
	{
		outs++;
	}

	/**
	 * A fly ball was caught: the batter is out, and runners who left their base must go back
	 * and touch it.
	 */
	public static void flyOut()
	{
		outs++;
		showMessage( lookupString(TEXT_OUT), 0, 0, 30, false );
		for( int i=10 ; i<14 ; i++ )
		{
			Sprite runner = sprites[i];
			if( isRunner(runner) )
			{
				if( runner.base==4 || basesAtPitch[i]==4 )
				{
					runner.markOut();
					Sprite.runnerCount--;
				}
				else if( runner.currentBase()!=runner.base )
				{
					// tagUpRunners is indexed by base minus one, so base must be 1..3 here.
					tagUpRunners[runner.base-1] = runner.rosterIndex;
				}
			}
		}
	}

	public static void recordOut( boolean quiet )
	{
		outs++;
		if( !quiet )
			showMessage( lookupString(TEXT_OUT), 0, 0, 30, false );
	}

	/**
	 * A runner touched home: a run for the batting side, and he leaves the field.
	 */
	public static void scoreRunner( Sprite runner, boolean quiet )
	{
		runs[battingSide]++;
		Sprite.runnerCount--;
		runner.walkOff();
		if( !quiet )
			showMessage( lookupString(TEXT_RUN), 0, 0, 30, false );
	}

	/**
	 * The pitcher has the ball back: the next pitch once the runners have settled, unless the
	 * game is over.
	 */
	public static void onBallReturned()
	{
		if( gameState!=13 && stateFrames>stateLength && playTimeout<=0 )
			nextPitch();
	}

	public static void showText( int textIndex )
	{
		showMessage( "^"+lookupString(TEXTS | textIndex), 0, 0, 30, false );
	}

	public static int currentRound()
	{
		return inning;
	}

	public static int randomBelow( int range )
	{
		// range must be positive; the result is 0..range-1.
		return Math.abs( random.nextInt() % range );
	}

	/**
	 * How well the pitcher still throws this pitch, 0..128: he tires with every pitch, and the
	 * same pitch twice in a row is easier to read.
	 */
	public static int pitchEffectiveness( int pitchType )
	{
		// For example, the 40th pitch of the same type again gives 128 - 20 - 8 = 100. The value
		// reaches 0 after about 256 pitches.
		int rate = 128 - pitches[fieldingTeam]/2 - (pitchType==lastPitchType ? 8 : 0);
		lastPitchType = pitchType;
		return rate<0 ? 0 : rate;
	}

	/**
	 * The ball is dead where it is: the frame loop no longer moves it, until a pitch or a throw
	 * puts it in flight again.
	 */
	public static void deadBall()
	{
		Sprite ball = sprites[0];
		ball.state = 8;
		ball.flags = 0;
		ball.active = ball.released = false;
		ball.velX = ball.velY = ball.velZ = 0;
	}

	/**
	 * Runners drop their steal for a dead ball.
	 */
	public static void cancelSteals()
	{
		for( int i=10 ; i<14 ; i++ )
		{
			if( sprites[i]!=null )
				sprites[i].flags &= ~0x18;
		}
	}

	public static void unfreezePlay()
	{
		playFrozen = false;
	}

	public static void setPlayFrozen( boolean frozen )
	{
		playFrozen = frozen;
	}

	/**
	 * A fielder goes after the loose ball where it is: that is the catch point now.
	 */
	public static void setCatchPointToBall()
	{
		Sprite.catchX = Sprite.ball.posX;
		Sprite.catchY = Sprite.ball.posY;
	}

	/**
	 * A new hit starts a new trail.
	 */
	public static void resetTrail()
	{
		trailLength = 0;
		trailOldest = 0;
	}

	//--------------------------------------------------------------------------------------------
	// field geometry

	private static int[][] segmentsOf( int[][] corners )
	{
		int[][] segments = new int[ corners.length-1 ][ 2 ];
		for( int i=0 ; i<segments.length ; i++ )
		{
			// Slope is dy * 128 / dx, truncated toward zero. For the first left segment,
			// (-86400,-64000) to (-64000,-68000): -4000 * 128 / 22400 = -22, and base = -64000 -
			// 14850 = -78850. At x = -64000 the line gives -67850 rather than -68000, because of
			// the truncation.
			segments[i][0] = ( corners[i+1][1]-corners[i][1] ) * 128 / ( corners[i+1][0]-corners[i][0] );
			segments[i][1] = corners[i][1] - ( segments[i][0]*corners[i][0] >> 7 );
		}
		return segments;
	}

	public static boolean isInLeftZone( int x, int y )
	{
		return x<0;
	}

	/**
	 * i such that corners[i-1].x <= x < corners[i].x: 0 before the first corner, the length past
	 * the last.
	 */
	public static int findBoundarySegment( int x, int y, int[][] corners )
	{
		int i = 0;
		// Corners must be sorted by x.
		while( i<corners.length && corners[i][0]<=x )
			i++;
		return i;
	}

	private static int[] wallSegment( int x, int y )
	{
		int[][] corners = isInLeftZone( x, y ) ? leftWallCorners : rightWallCorners;
		int[][] segments = isInLeftZone( x, y ) ? leftWallSegments : rightWallSegments;
		int i = findBoundarySegment( x, y, corners ) - 1;
		// x past either end of the wall uses the end segment, extended.
		return segments[ i<0 ? 0 : (i>=segments.length ? segments.length-1 : i) ];
	}

	/**
	 * Signed distance from the wall along y: positive inside the park, and falling without end
	 * beyond it.
	 */
	public static int wallDistance( int x, int y )
	{
		int[] segment = wallSegment( x, y );
		// For example, at (0, -100000) the right wall line is at -115200, so the distance is
		// 15200, inside the park.
		return y - ( (segment[0]*x >> 7) + segment[1] );
	}

	public static int rightWallDistance( int x, int y )
	{
		return wallDistance( x, y );
	}

	/**
	 * Not negative while (x, y) is still within the wall's face.
	 */
	public static int wallFaceDistance( int x, int y )
	{
		return wallDistance( x, y ) + WALL_DEPTH;
	}

	/**
	 * The wall's normal at x, 128 long.
	 */
	public static int[] wallNormal( int x, int y )
	{
		int slope = wallSegment( x, y )[0];
		int length = Sprite.integerSqrt( slope*slope + 128*128 );
		// The normal is (-slope, 128) scaled to length 128; a flat segment (slope 0) gives (0,
		// 128).
		return new int[] { -slope*128/length, 128*128/length };
	}

	/**
	 * 1 in foul territory, 0 beyond the wall, 127 fair in the park. Fair lies between the lines
	 * from home through first and third base; around home plate a ball is not judged yet.
	 */
	public static int classifyPosition( int x, int y )
	{
		// Foul is outside the lines from home through (±18560, -19456), which also covers every
		// point behind home, but only beyond HOME_AREA (20 world units) of the plate. The long
		// casts are needed: 115200 * 19456 is about 2.2e9, past int.
		if( (long)-y*18560<(long)Math.abs(x)*19456 && (long)x*x+(long)y*y>HOME_AREA*HOME_AREA )
			return 1;
		if( wallDistance(x, y)<=0 )
			return 0;
		return 127;
	}

	//--------------------------------------------------------------------------------------------
	// resources, texts and messages

	public static int readInt32BE( byte[] data, int offset )
	{
		// Only the first byte keeps its sign; the others are masked to 0..255.
		return ( data[offset]<<24 ) | ( (data[offset+1] & 0xFF)<<16 ) | ( (data[offset+2] & 0xFF)<<8 ) | ( data[offset+3] & 0xFF );
	}

	/**
	 * id is (pack << 16) | index; pack n is /text<n>.txt with one "index=text" line per text.
	 */
	public static String lookupString( int id )
	{
		Integer pack = new Integer( id>>16 );
		String[] packTexts = (String[]) texts.get( pack );
		if( packTexts==null )
		{
			packTexts = new String[ 0 ];
			String all;
			try
			{
				all = new String( readResource("/text"+pack+".txt"), "UTF-8" );
			}
			catch( Exception e )
			{
				// A pack that cannot be read is cached as empty, so each of its texts is "".
				all = "";
			}
			int start = 0;
			while( start<all.length() )
			{
				int end = all.indexOf( '\n', start );
				if( end<0 )
					end = all.length();
				// trim also drops the '\r' of CRLF line ends, and spaces at either end of a text.
				String line = all.substring( start, end ).trim();
				int equals = line.indexOf( '=' );
				// Lines without '=', or with '=' first, are skipped. A later line with the same
				// index replaces the earlier text.
				if( equals>0 )
				{
					int index = Integer.parseInt( line.substring(0, equals) );
					if( index>=packTexts.length )
					{
						String[] grown = new String[ index+1 ];
						System.arraycopy( packTexts, 0, grown, 0, packTexts.length );
						packTexts = grown;
					}
					packTexts[index] = line.substring( equals+1 );
				}
				start = end+1;
			}
			texts.put( pack, packTexts );
		}
		int index = id & 0xFFFF;
		return index<packTexts.length && packTexts[index]!=null ? packTexts[index] : "";
	}

	/**
	 * Shows a text for time frames, centred on (x, y); (0, 0) puts it in the middle of the
	 * screen. A leading '^' is a format mark and is not shown.
	 */
	public static void showMessage( String text, int x, int y, int time, boolean keep )
	{
		// With keep set, a message still on screen is not replaced.
		if( keep && msgTime>0 )
			return;
		message = text.startsWith("^") ? text.substring( 1 ) : text;
		messageX = x;
		messageY = y;
		msgTime = time;
	}

	//--------------------------------------------------------------------------------------------
	// drawing

	public static void addPoint( float x, float y, float z, float size )
	{
		addPoint( x, y, z, size, 0x303030, 255 );
	}

	public static void addPoint( float x, float y, float z, float size, int rgb, int alpha )
	{
		// The queue holds 96 points; points past that are dropped until a flush.
		if( pointCount*5<points.length )
		{
			int i = pointCount++ * 5;
			points[i] = x;
			points[i+1] = y;
			points[i+2] = z;
			points[i+3] = size;
			points[i+4] = rgb;
		}
	}

	/**
	 * Draws the queued points as discs seen through the top camera layer, and with flush empties
	 * the queue.
	 */
	public static void drawPoints( int kind, boolean flush )
	{
		SceneRenderer renderer = SceneRenderer.getInstance();
		MotionBase layer = renderer.getTopLayer();
		// The focal length is in pixels. For example, 240 pixels high with a 60 degree field of
		// view gives 120 / tan 30° ≈ 208.
		float focal = ( LayoutManager.getInstance().getHeight()>>1 ) / (float) Math.tan( Math.toRadians(layer.fieldOfView/2) );
		float[] point = new float[ 4 ];
		for( int i=0 ; i<pointCount*5 ; i+=5 )
		{
			float dx = points[i]-layer.position[0], dy = points[i+1]-layer.position[1], dz = points[i+2]-layer.position[2];
			float distance = (float) Math.sqrt( dx*dx+dy*dy+dz*dz );
			point[0] = points[i];
			point[1] = points[i+1];
			point[2] = points[i+2];
			point[3] = 1.0F;
			if( screen!=null && distance>0 && !renderer.projectPoint(point) )
			{
				// Radius = size * focal / distance, never below 1 pixel.
				int radius = Math.max( 1, (int) (points[i+3]*focal/distance) );
				screen.setColor( (int) points[i+4] );
				screen.fillArc( (int) point[0]-radius, (int) point[1]-radius, radius<<1, radius<<1, 0, 360 );
			}
		}
		if( flush )
			pointCount = 0;
	}

	protected void paint( Graphics g )
	{
		if( menuOpen )
		{
			StringTable.paint( g );
			return;
		}

		int width = getWidth(), height = getHeight();
		g.setColor( 0x2E7D32 );
		g.fillRect( 0, 0, width, height );

		screen = g;
		Graphics3D g3d = Graphics3D.getInstance();
		SceneRenderer renderer = SceneRenderer.getInstance();
		g3d.bindTarget( g );
		g3d.clear( renderer.background );
		renderer.render( g3d, true );
		// The sprites' render calls below may set these again; drawOverlay reads what this frame
		// left.
		showStrikeZone = flashPending = false;
		for( int i=0 ; i<sprites.length ; i++ )
		{
			if( sprites[i]!=null )
				sprites[i].render( g, g3d );
		}
		sprites[0].drawTrail();
		g3d.releaseTarget();

		drawOverlay( g, width, height );
	}

	private static void drawOverlay( Graphics g, int width, int height )
	{
		Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
		int line = font.getHeight();
		g.setFont( font );
		g.setClip( 0, 0, width, height );

		// The strike zone and, while the player pitches, his aim; red while the pitch can be hit.
		if( showStrikeZone && gameState!=3 )
		{
			float[] low = { -3, 6, 0, 1 }, high = { 3, 16, 0, 1 };
			SceneRenderer renderer = SceneRenderer.getInstance();
			if( !renderer.projectPoint(low) && !renderer.projectPoint(high) )
			{
				g.setColor( inSwingWindow ? 0xFF3030 : 0xFFFFFF );
				g.drawRect( (int) low[0], (int) high[1], (int) (high[0]-low[0]), (int) (low[1]-high[1]) );
			}
			Sprite ball = sprites[0];
			// The aim is converted from fixed point to world units, the same units as the zone
			// corners above.
			float[] aim = { ball.targetX/128.0F, ball.targetZ/128.0F, 0, 1 };
			if( gameState==48 && !renderer.projectPoint(aim) )
			{
				g.setColor( 0xFFFF00 );
				g.drawLine( (int) aim[0]-3, (int) aim[1], (int) aim[0]+3, (int) aim[1] );
				g.drawLine( (int) aim[0], (int) aim[1]-3, (int) aim[0], (int) aim[1]+3 );
			}
		}

		// Score and inning.
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, width, line+2 );
		g.setColor( 0xFFFFFF );
		g.drawString( lookupString(TEXT_TEAMS)+" "+runs[0]+"  "+lookupString(TEXT_TEAMS+1)+" "+runs[1], 2, 1, Graphics.TOP | Graphics.LEFT );
		g.drawString( lookupString(TEXT_HALF+battingSide)+" "+inning, width-2, 1, Graphics.TOP | Graphics.RIGHT );

		// Balls, strikes and outs: frame 0 of the sheet is an unlit light, 1..3 the lit ones.
		int[] lit = { balls, strikes, outs };
		// One light fewer than the count that ends it: the fourth ball, third strike and third out
		// end the count before they can show.
		int[] count = { 3, 2, 2 };
		for( int row=0 ; row<3 ; row++ )
		{
			int y = line+4+row*(line-2);
			g.drawString( lookupString(TEXT_COUNT+row), 2, y, Graphics.TOP | Graphics.LEFT );
			for( int i=0 ; i<count[row] ; i++ )
			{
				lights.drawFrame( g, i<lit[row] ? row+1 : 0, 0, 14+i*9, y+2, 0, 0, 0 );
			}
		}

		if( gameState==48 && pitcher.state==0 )
		{
			g.setColor( 0xFFFF00 );
			g.drawString( lookupString(TEXT_PITCHES+chosenPitch), width-2, line+4, Graphics.TOP | Graphics.RIGHT );
		}
		if( Sprite.timingText!=null )
		{
			g.setColor( 0xFFFFFF );
			g.drawString( Sprite.timingText, width>>1, height-line-2, Graphics.TOP | Graphics.HCENTER );
		}
		if( msgTime>0 && message!=null )
		{
			// 0 means the centre, so a message cannot be placed at x or y 0 itself.
			int x = messageX==0 ? width>>1 : messageX;
			int y = messageY==0 ? height>>1 : messageY;
			g.setColor( 0x000000 );
			g.drawString( message, x+1, y+1, Graphics.TOP | Graphics.HCENTER );
			g.setColor( 0xFFFF00 );
			g.drawString( message, x, y, Graphics.TOP | Graphics.HCENTER );
		}
		if( gameState==13 )
		{
			g.setColor( 0xFFFFFF );
			g.drawString( lookupString(TEXT_HITS)+" "+hits[0]+" - "+hits[1], width>>1, (height>>1)+line+2, Graphics.TOP | Graphics.HCENTER );
		}
	}
}
