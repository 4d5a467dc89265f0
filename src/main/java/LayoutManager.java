/**
 * Screen size of the game's canvas and a table of layout values read by id. Positions in the
 * table are world units, which the sprites shift left by 7 into their fixed point.
 */
public final class LayoutManager
{
	private static LayoutManager instance = null ;

	// Layout values by id. Ids the game never reads stay 0.
	private static final int[] values = new int[453];

	static
	{
		// Height added to the batter's tutorial glow, in sprite fixed point (10 world units).
		values[56]	=	1280;
		// Pixels taken off the screen height in the camera's aspect ratio.
		values[197]	=	0;

		// The catcher's return throw aims at the pitcher's glove: x for a right-handed (431) or
		// left-handed (432) pitcher plus an offset (444 / 443), depth 433 + 446, height 445.
		values[431]	=	3;
		values[432]	=	-3;
		values[443]	=	0;
		values[444]	=	0;
		values[446]	=	0;
		values[445]	=	12;

		// The mound's depth (-17920 >> 7). The pitch is released 442 further toward home, from x
		// 440 (right-handed, also the ball's resting spot) or 439 (left-handed), at height 441.
		values[433]	=	-140;
		values[442]	=	5;
		values[439]	=	4;
		values[440]	=	-4;
		values[441]	=	17;

		// The pitcher's ground marker: x and depth offsets at rest (435, 436) and at the end of
		// the stride (437, 438).
		values[435]	=	0;
		values[436]	=	0;
		values[437]	=	0;
		values[438]	=	5;

		// The catcher's depth: a pitch ends there, past the latest swing window (14), and the
		// return throw starts there.
		values[448]	=	16;

		// Ball size in percent, which also sets how large its trail's points grow: ball in play
		// (450), pitch in flight (451), before the pitch (452).
		values[450]	=	150;
		values[451]	=	100;
		values[452]	=	100;
	}

	private LayoutManager()
	{
	}

	/**
	 * Created on first call, without locking; callers share one object whose reads all go to the
	 * static table and the live canvas.
	 */
	public static LayoutManager getInstance()
	{
		if( instance==null )
			instance	=	new LayoutManager();

		return instance ;
	}

	public final int getWidth()
	{
		// Read from the game's canvas on every call; once the MIDlet is destroyed and game is
		// null, this throws NullPointerException.
		return GloftDJ73.game.getWidth();
	}

	public final int getHeight()
	{
		return GloftDJ73.game.getHeight();
	}

	public final boolean isLandscape()
	{
		// A square screen counts as portrait.
		return getWidth() > getHeight();
	}

	public final int getValue( int id )
	{
		// Ids outside 0..452 throw ArrayIndexOutOfBoundsException; ids not set above return 0.
		return values[id];
	}
}
