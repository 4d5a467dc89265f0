/*
 * Moves a camera layer to trail a sprite, reading the sprite's coordinates divided by 128 with
 * posZ as height and posY as depth. Each refresh() picks a mode: by default it snaps the eye
 * behind the sprite's last horizontal move, adding a followTarget step once behind is cleared.
 * While the sprite's state is 0, behind is still set and the eye is outside the play area, the eye
 * freezes unless key 2 is pressed. refresh() then applies the eye and target through setLookAt and
 * rebuilds the frustum.
 */
import javax.microedition.lcdui.Canvas;

public final class ChaseCamera extends MotionBase
{
	private Sprite chased = null ;
	private float	approachStep = 10.0F ,
					minFollowDistance = 110.0F ,
					maxSnapDistance= 140.0F ,
					maxHeight = 150 ,
					minHeight = 60.0F ;

	/**
	 * Scaled sprite position seen by the previous snap, starting at (0, 0, 10); its difference
	 * from the current position gives the direction the eye is placed against.
	 */
	private float [] lastTargetPosition = new float[ 3 ];
	/**
	 * Cleared once the sprite is seen fielded and never set again in this class; while false the
	 * out-of-bounds mode is skipped and each snap is followed by followTarget.
	 */
	private boolean behind = true ;

	/**
	 * Play-area corners as (x, z) pairs, shared by every chase camera because they are static.
	 */
	public static float [] frontBoundary	=	{0,141};
	public static float [] leftBoundary	=	{-395,-440};
	public static float [] rightBoundary	=	{395,-440};
	public static float maximumRange = 650;

	private int [] firstLocation = new int [3];

	// 0: follow, 1: snap behind the target, 2: out of bounds
	private int chaseMode = 1 ;

	/**
	 * Requires a non-null sprite, since its raw coordinates are read here; the eye and target are
	 * not placed until the first refresh.
	 */
	public ChaseCamera( Sprite chased	)
	{
		this.lastTargetPosition	[	0	]=	0 ;
		this.lastTargetPosition	[	1	]=	0 ;
		this.lastTargetPosition	[	2	]=	10.0f;

		this.chased = chased ;
		this.firstLocation[0] = this.chased.posX;
		this.firstLocation[1] = this.chased.posY;
		this.firstLocation[2] = this.chased.posZ;

		super.nearPlane = 10.0F;
		this.mode = 0;
		this.refreshes = false;
		this.updateFrustum() ;
	}

	public final void refresh()
	{
		this.chaseMode = 1;
		if( this.chased.state==0 )
		{
			if( chased.fielded )
			{
				behind = false;
			}
			if( this.isOutOfBounds() && behind )
			{
				this.chaseMode = 2 ;
			}
		}

		switch(this.chaseMode)
		{
			case 0:
			{
				this.followTarget(this.approachStep);
			}break ;

			case 2:
			{
				// Key 2 tries a snap, but keeps the old eye if the snapped position would also be
				// out of bounds.
				if( Game.lastKey==Canvas.KEY_NUM2 )
				{
					float saveEyeX = this.position[0];
					float saveEyeY = this.position[1];
					float saveEyeZ = this.position[2];

					this.snapToTarget();

					if( !isOutOfBounds() )
					{
						if( behind==false )
						{
							this.followTarget(this.approachStep);
						}
					}
					else
					{
						this.position[0] = saveEyeX;
						this.position[1] = saveEyeY;
						this.position[2] = saveEyeZ ;

					}
				}
				else
				{
					// Without key 2 the eye stays where it is and only the look-at point moves to
					// the sprite on the ground plane (y = 0).
					this.target[0]	=	this.chased.posX/128.0F;
					this.target[1]	=	0.0F	;
					this.target[2]	=	this.chased.posY/128.0F;
				}
			}break ;

			case 1 :
			{
				this.snapToTarget();
				if( behind==false )
				{
					this.followTarget(this.approachStep);
				}
			}break ;
		}

		this.setLookAt(this.position[0], this.position[1], this.position[2], this.target[0], this.target[1], this.target[2]);
		this.updateFrustum() ;
	}

	private boolean isOutOfBounds()
	{
		if( maximumRange<distanceFromOrigin() )
			return true ;

		// side tests on the XZ plane against the edges from the front point to the left and right points
		float frontX = frontBoundary[0]-this.position[0] ;
		float frontZ = frontBoundary[1]-this.position[2] ;
		float leftX = leftBoundary[0]-this.position[0] ;
		// Example: with the eye at the origin the left test gives -(0*(-440) - 141*(-395)) =
		// -55695, not above 0, and the right test gives 55695, not below 0, so the origin counts
		// as inside.
		if( -((frontX*(leftBoundary[1]-this.position[2])) - (frontZ*leftX))>0.0F )
			return true ;
		float rightX = rightBoundary[0]-this.position[0] ;
		if( -((frontX*(rightBoundary[1]-this.position[2])) - (frontZ*rightX))<0.0F )
			return true ;

		return false ;
	}

	private float distanceFromOrigin()
	{
		float dx = this.position[0] ;
		float dy = this.position[1] ;
		float dz = this.position[2] ;

		return (float) Math.sqrt(((dx*dx) + (dy*dy) + (dz*dz)));
	}

	private float distanceToTarget()
	{
		float tx;
		float ty;
		float tz;
		float dx;
		float dy;
		float dz;

		tx = this.chased.posX/128.0F;
		ty = this.chased.posZ/128.0F;
		tz = this.chased.posY/128.0F;

		dx = tx-this.position[0]	;
		dy = ty-this.position[1]	;
		dz = tz-this.position[2]	;
		return (float) Math.sqrt(((dx*dx) + (dy*dy) + (dz*dz)));
	}

	/**
	 * Keeps the eye on the line to the target at no less than minFollowDistance; heights are then
	 * clamped between minHeight and maxHeight.
	 */
	private void followTarget( float step )
	{
		float[] vector;
		float distance;
		float newDistance;

		vector = new float[3];
		vector[0] = this.chased.posX/128.0F - this.position[0];
		vector[1] = this.chased.posZ/128.0F - this.position[1];
		vector[2] = this.chased.posY/128.0F - this.position[2];
		distance = (float) Math.sqrt(((vector[0]*vector[0]) + (vector[1]*vector[1]) + (vector[2]*vector[2])));

		vector[0] = vector[0]/distance;
		vector[1] = vector[1]/distance;
		vector[2] = vector[2]/distance;

		// Example: at distance 200 the eye closes to 190; at distance 50 it is pushed back out to
		// 110, so a step can also move the eye away.
		newDistance = (distance -step);
		newDistance = (newDistance >minFollowDistance) ?newDistance :minFollowDistance;

		this.position[0] = this.chased.posX/128.0F - vector[0]*newDistance;
		this.position[1] = this.chased.posZ/128.0F - vector[1]*newDistance;
		this.position[2] = this.chased.posY/128.0F - vector[2]*newDistance;

		if(this.position[1] < this.minHeight)
			this.position[1] = minHeight;
		else
		if( this.position[1] > this.maxHeight)
			this.position[1] = maxHeight;

		this.target[0] = this.chased.posX/128.0F;
		this.target[1] = 0.0F;
		this.target[2] = this.chased.posY/128.0F;
	}

	private void snapToTarget()
		{
			float[] vector;
			float length,
					distance ;

			vector = new float[3];
			vector[0] = this.chased.posX/128.0F - this.lastTargetPosition[0];
			vector[1] = this.chased.posZ/128.0F - this.lastTargetPosition[1] ;
			vector[2] = this.chased.posY/128.0F - this.lastTargetPosition[2];
			this.lastTargetPosition[0] = this.chased.posX/128.0F;
			this.lastTargetPosition[1] = this.chased.posZ/128.0F;
			this.lastTargetPosition[2] = this.chased.posY/128.0F;
			length = (float) Math.sqrt(((vector[0]*vector[0])+ (vector[2]*vector[2])));

			vector[0] = vector[0]/length;
			vector[1] = vector[1]/length;
			vector[2] = vector[2]/length;

			distance = this.distanceToTarget();

			// Length covers only X and Z, and the divisions above give infinite or NaN parts when
			// it is 0; those parts are only used inside this check, so a sprite with no horizontal
			// move leaves the eye and target unchanged.
			if( length!=0.0F )
			{
				// Distance is capped at maxSnapDistance, so the eye never sits more than 140 units
				// behind.
				distance = (distance>this.maxSnapDistance)?this.maxSnapDistance:distance;
				// Example: a move of (3, 4) on X and Z gives direction (0.6, 0.8); with the
				// distance capped at 140 the eye lands 84 and 112 units back along X and Z.
				this.position[0] = this.chased.posX/128.0F - vector[0]*distance;
				this.position[2] = this.chased.posY/128.0F - vector[2]*distance;

				// While framesLeft is positive the eye height follows the sprite inside the open
				// range (60, 150) and becomes 150 at or above it; otherwise the previous height is
				// kept before clamping.
				if( this.chased.framesLeft>0 )
				{
					if( this.chased.posZ/128.0F<this.maxHeight )
					{
						if( this.chased.posZ/128.0F>this.minHeight )
						{
							this.position[1] = this.chased.posZ/128.0F;
						}
					}
					else
					{
							this.position[1] = this.maxHeight;
					}
				}

				if(this.position[1]<this.minHeight)
					this.position[1] = this.minHeight;
				else
				if(this.position[1]> this.maxHeight)
					this.position[1] = this.maxHeight;

				this.target[0] = this.chased.posX/128.0F;
				this.target[1] = 0.0F;
				this.target[2] = this.chased.posY/128.0F;
			}
		}
}
