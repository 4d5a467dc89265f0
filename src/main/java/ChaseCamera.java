/**
 * Camera that trails a target whose coordinates are fixed-point, divided by 128 to get world
 * units.
 */
public final class ChaseCamera extends MotionBase
{
	private CameraTarget target = null ;
	private float	minDistance = 10.0F ,
					maxDistance = 110.0F ,
					maxDistance2= 140.0F ,
					maxHeight = 150 ,
					minHeight = 60.0F ;

	private float [] lastTargetPosition = new float[ 3 ];
	private boolean behind = true ;

	public static float [] frontBoundary	=	{0,141};
	public static float [] leftBoundary	=	{-395,-440};
	public static float [] rightBoundary	=	{395,-440};
	public static float maximumRange = 650;

	private int [] firstLocation = new int [3];

	// 0: follow, 1: snap behind the target, 2: out of bounds
	private int style = 1 ;

	public ChaseCamera( CameraTarget target	)
	{
		this.lastTargetPosition	[	0	]=	0 ;
		this.lastTargetPosition	[	1	]=	0 ;
		this.lastTargetPosition	[	2	]=	10.0f;

		this.target = target ;
		this.firstLocation[0] = this.target.x;
		this.firstLocation[1] = this.target.z;
		this.firstLocation[2] = this.target.y;

		super.near = 10.0F;
		this.type = 0;
		this.refreshes = false;
		this.refreshTransform() ;
	}

	public final void update()
	{
		// Snapping is the default each frame; out-of-bounds handling applies only in target state
		// 0 while still behind.
		this.style = 1;
		if( this.target.state==0 )
		{
			if( target.frozen )
			{
				behind = false;
			}
			if( this.isOutOfBounds() && behind )
			{
				this.style = 2 ;
			}
		}

		switch(this.style)
		{
			case 0:
			{
				this.followTarget(this.minDistance);
			}break ;

			case 2:
			{
				// Key 50 tries a snap, but keeps the old eye if the snapped position would also be
				// out of bounds.
				if( Game.lastKey==50 )
				{
					float saveEyeX = this.eye[0];
					float saveEyeY = this.eye[1];
					float saveEyeZ = this.eye[2];

					this.snapToTarget();

					if( !isOutOfBounds() )
					{
						if( behind==false )
						{
							this.followTarget(this.minDistance);
						}
					}
					else
					{
						this.eye[0] = saveEyeX;
						this.eye[1] = saveEyeY;
						this.eye[2] = saveEyeZ ;

					}
				}
				else
				{
					// Without that key the eye stays put and only the look-at point tracks the
					// target on the ground plane.
					this.lookAt[0]	=	this.target.x/128.0F;
					this.lookAt[1]	=	0.0F	;
					this.lookAt[2]	=	this.target.z/128.0F;
				}
			}break ;

			case 1 :
			{
				this.snapToTarget();
				if( behind==false )
				{
					this.followTarget(this.minDistance);
				}
			}break ;
		}

		this.setPose(this.eye[0], this.eye[1], this.eye[2], this.lookAt[0], this.lookAt[1], this.lookAt[2]);
		this.refreshTransform() ;
	}

	/**
	 * Outside when farther than maximumRange from the origin, or on the outer side of either
	 * boundary edge in the XZ plane.
	 */
	private boolean isOutOfBounds()
	{
		if( maximumRange<distanceFromOrigin() )
			return true ;

		// side tests on the XZ plane against the edges from the front point to the left and right points
		float frontX = frontBoundary[0]-this.eye[0] ;
		float frontZ = frontBoundary[1]-this.eye[2] ;
		float leftX = leftBoundary[0]-this.eye[0] ;
		if( -((frontX*(leftBoundary[1]-this.eye[2])) - (frontZ*leftX))>0.0F )
			return true ;
		float rightX = rightBoundary[0]-this.eye[0] ;
		if( -((frontX*(rightBoundary[1]-this.eye[2])) - (frontZ*rightX))<0.0F )
			return true ;

		return false ;
	}

	private float distanceFromOrigin()
	{
		float ox = 0.0F ;
		float oy = 0.0F ;
		float oz = 0.0F ;

		float dx = this.eye[0]-ox ;
		float dy = this.eye[1]-oy ;
		float dz = this.eye[2]-oz ;
		float distance =  (float) Math.sqrt(((dx*dx) + (dy*dy) + (dz*dz)));

		return distance ;
	}

	private float distanceToTarget()
	{
		float tx;
		float ty;
		float tz;
		float dx;
		float dy;
		float dz;
		float distance;

		tx = this.target.x/128.0F;
		ty = this.target.y/128.0F;
		tz = this.target.z/128.0F;

		dx = tx-this.eye[0]	;
		dy = ty-this.eye[1]	;
		dz = tz-this.eye[2]	;
		distance =  (float) Math.sqrt(((dx*dx) + (dy*dy) + (dz*dz)));

		return distance ;
	}

	/**
	 * Keeps the eye on the line to the target at no less than maxDistance; heights are then
	 * clamped between minHeight and maxHeight.
	 */
	private void followTarget( float matchDistance )
	{
		float[] vector;
		float distance;
		float factor;

		vector = new float[3];
		vector[0] = this.target.x/128.0F - this.eye[0];
		vector[1] = this.target.y/128.0F - this.eye[1];
		vector[2] = this.target.z/128.0F - this.eye[2];
		distance = (float) Math.sqrt(((vector[0]*vector[0]) + (vector[1]*vector[1]) + (vector[2]*vector[2])));

		// Divides by the distance with no zero check, so an eye exactly on the target yields NaN
		// components.
		vector[0] = vector[0]/distance;
		vector[1] = vector[1]/distance;
		vector[2] = vector[2]/distance;

		factor = (distance -matchDistance);
		factor = (factor >maxDistance) ?factor :maxDistance;

		this.eye[0] = this.target.x/128.0F - vector[0]*factor;
		this.eye[1] = this.target.y/128.0F - vector[1]*factor;
		this.eye[2] = this.target.z/128.0F - vector[2]*factor;

		if(this.eye[1] < this.minHeight)
			this.eye[1] = minHeight;
		else
		if( this.eye[1] > this.maxHeight)
			this.eye[1] = maxHeight;

		this.lookAt[0] = this.target.x/128.0F;
		this.lookAt[1] = 0.0F;
		this.lookAt[2] = this.target.z/128.0F;
	}

	private void snapToTarget()
		{
			float[] vector;
			float length,
					distance ;

			vector = new float[3];
			// Direction comes from the target's movement since lastTargetPosition, measured only
			// in XZ.
			vector[0] = this.target.x/128.0F - this.lastTargetPosition[0];
			vector[1] = this.target.y/128.0F - this.lastTargetPosition[1] ;
			vector[2] = this.target.z/128.0F - this.lastTargetPosition[2];
			length = (float) Math.sqrt(((vector[0]*vector[0])+ (vector[2]*vector[2])));

			vector[0] = vector[0]/length;
			vector[1] = vector[1]/length;
			vector[2] = vector[2]/length;

			distance = this.distanceToTarget();

			// A target that has not moved in XZ leaves the eye and look-at unchanged.
			if( length!=0.0F )
			{
				// Distance is capped at maxDistance2, so the eye never sits more than 140 units
				// behind.
				distance = (distance>this.maxDistance2)?this.maxDistance2:distance;
				this.eye[0] = this.target.x/128.0F - vector[0]*distance;
				this.eye[2] = this.target.z/128.0F - vector[2]*distance;

				if( this.target.zoom>0 )
				{
					if( this.target.y/128.0F<this.maxHeight )
					{
						if( this.target.y/128.0F>this.minHeight )
						{
							this.eye[1] = this.target.y/128.0F;
						}
					}
					else
					{
							this.eye[1] = this.maxHeight;
					}
				}

				if(this.eye[1]<this.minHeight)
					this.eye[1] = this.minHeight;
				else
				if(this.eye[1]> this.maxHeight)
					this.eye[1] = this.maxHeight;

				this.lookAt[0] = this.target.x/128.0F;
				this.lookAt[1] = 0.0F;
				this.lookAt[2] = this.target.z/128.0F;
			}
		}
}
