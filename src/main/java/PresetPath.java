/**
 * Camera whose eye travels a preset path of four waypoints at a fixed step per frame, always
 * looking at the path's target, and stops on the last waypoint.
 */
public final class PresetPath extends MotionBase
{
	// each path: type, refresh flag, viewport offsets (4), fovy, near, far, look-at (3), step per
	// frame, then four eye waypoints (3 each)
	public static float[] pathData =
		{
			// a half circle around the infield, from the 1B side behind home to the 3B side
			0.0F,0.0F,	0.0F,0.0F,0.0F,0.0F,	60.0F,30.0F,1800.0F,	0.0F,0.0F,-150.0F,	5.0F,
				250.0F,70.0F,-150.0F,	175.0F,70.0F,25.0F,		-175.0F,70.0F,25.0F,	-250.0F,70.0F,-150.0F,
			// a fly-over from behind home, over the mound and 2B, toward centre field
			0.0F,0.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	0.0F,20.0F,-600.0F,	4.0F,
				0.0F,40.0F,90.0F,		0.0F,80.0F,-60.0F,		0.0F,110.0F,-250.0F,	0.0F,120.0F,-420.0F,
			// out along the 1B foul line, looking back at the infield
			0.0F,0.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	0.0F,10.0F,-150.0F,	4.0F,
				40.0F,20.0F,40.0F,		120.0F,30.0F,-60.0F,	220.0F,40.0F,-200.0F,	330.0F,50.0F,-330.0F,
			// out along the 3B foul line, looking back at the infield
			0.0F,0.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	0.0F,10.0F,-150.0F,	4.0F,
				-40.0F,20.0F,40.0F,		-120.0F,30.0F,-60.0F,	-220.0F,40.0F,-200.0F,	-330.0F,50.0F,-330.0F
		};

	/**
	 * 13 header values plus four waypoints of 3; every path in pathData must be exactly this long.
	 */
	private static final int ROW_SIZE = 25;
	private static final int WAYPOINTS = 4;

	private int pathOffset = 0 ;
	// the waypoint the eye last passed, and how far past it the eye is
	private int leg = 0 ;
	private float travelled = 0.0F ;

	public PresetPath( int path )
	{
		super() ;

		this.pathOffset = 0 ;
		// An index past the table falls back to path 0 rather than reading beyond the array.
		if( (path*ROW_SIZE)<PresetPath.pathData.length )
		{
			this.pathOffset = path*ROW_SIZE ;
		}

		this.mode = (int) PresetPath.pathData[this.pathOffset+0];
		// Only exactly 1 turns refreshing on.
		this.refreshes = (((int) PresetPath.pathData[this.pathOffset+1]==1)?true:false);

		this.viewport[0] = PresetPath.pathData[this.pathOffset+2];
		this.viewport[1] = PresetPath.pathData[this.pathOffset+3];
		this.viewport[2] = PresetPath.pathData[this.pathOffset+4];
		this.viewport[3] = PresetPath.pathData[this.pathOffset+5];

		this.fieldOfView	= PresetPath.pathData[this.pathOffset+6];
		this.nearPlane	= PresetPath.pathData[this.pathOffset+7];
		this.farPlane		= PresetPath.pathData[this.pathOffset+8];

		this.placeEye() ;
	}

	/**
	 * Moves the eye one step along the path; at the last waypoint it stays put.
	 */
	public final void refresh()
	{
		this.travelled += PresetPath.pathData[this.pathOffset+12];

		// A step may cross several legs in one frame. Path 0's first leg, (250,70,-150) to
		// (175,70,25), is sqrt(75^2 + 175^2) = 190.4 long, so at 5 per frame the eye reaches the
		// second waypoint on frame 39.
		while( this.leg<WAYPOINTS-1 && this.travelled>=this.legLength(this.leg) )
		{
			this.travelled -= this.legLength(this.leg);
			this.leg++;
		}

		this.placeEye() ;
	}

	/**
	 * Consecutive waypoints must differ: a zero-length first leg makes the constructor divide 0 by
	 * 0 and the eye NaN.
	 */
	private float legLength( int n )
	{
		int from = this.pathOffset+13+(n*3);
		float dx = PresetPath.pathData[from+3]-PresetPath.pathData[from];
		float dy = PresetPath.pathData[from+4]-PresetPath.pathData[from+1];
		float dz = PresetPath.pathData[from+5]-PresetPath.pathData[from+2];
		return (float) Math.sqrt((dx*dx) + (dy*dy) + (dz*dz));
	}

	/**
	 * Puts the eye travelled units past waypoint leg, toward the next one, and aims it at the
	 * target.
	 */
	private void placeEye()
	{
		int from = this.pathOffset+13+(this.leg*3);
		float eyeX = PresetPath.pathData[from];
		float eyeY = PresetPath.pathData[from+1];
		float eyeZ = PresetPath.pathData[from+2];

		// On the last waypoint there is no next one; reading from+3 would run into the next path
		// or off the array, and travelled keeps growing there unused.
		if( this.leg<WAYPOINTS-1 )
		{
			// The loop in refresh keeps travelled below the leg's length, so part stays in 0..1.
			float part = this.travelled/this.legLength(this.leg);
			eyeX += (PresetPath.pathData[from+3]-eyeX)*part;
			eyeY += (PresetPath.pathData[from+4]-eyeY)*part;
			eyeZ += (PresetPath.pathData[from+5]-eyeZ)*part;
		}

		this.setLookAt( eyeX, eyeY, eyeZ,
						PresetPath.pathData[this.pathOffset+9],
						PresetPath.pathData[this.pathOffset+10],
						PresetPath.pathData[this.pathOffset+11] );
		this.updateFrustum() ;
	}
}
