/**
 * Arc tangents for CLDC 1.1, which has no Math.atan or Math.atan2. Results are in radians.
 */
public final class MathUtil
{
	private static final double PI = 3.141592653589793D;
	static final double HALF_PI = 1.5707963267948966D;
	private static final double SIXTH_PI = 0.5235987755982988D;
	private static final double SQRT3 = 1.7320508075688772D;
	// tan(15 degrees) = 2 - sqrt(3)
	private static final double TAN_15 = 0.2679491924311227D;

	/**
	 * atan(x) in -pi/2..pi/2. The argument is folded into 0..1 with atan(x) = pi/2 - atan(1/x),
	 * then into -tan 15..tan 15 with atan(x) = pi/6 + atan((x*sqrt3 - 1)/(x + sqrt3)), where the
	 * odd series x - x^3/3 + x^5/5 ... converges fast.
	 */
	public static double atan( double x )
	{
		boolean negative = x < 0.0D;
		if( negative )
			x = -x;

		boolean inverted = x > 1.0D;
		if( inverted )
			x = 1.0D / x;

		boolean shifted = x > TAN_15;
		if( shifted )
			x = ((x * SQRT3) - 1.0D) / (x + SQRT3);

		// |x| <= 0.268 here, so the last of these 15 terms is below 1e-18.
		double square = x * x;
		double power = x;
		double sum = x;
		for( int n = 3; n < 30; n += 2 )
		{
			power = -power * square;
			sum += power / n;
		}

		// The folds are undone in reverse order: the shift acted on the already inverted argument.
		if( shifted )
			sum += SIXTH_PI;
		if( inverted )
			sum = HALF_PI - sum;
		// atan is odd, so the sign comes back last.
		return negative ? -sum : sum;
	}

	/**
	 * Angle of the point (x, y) in -pi..pi, with the quadrants of Math.atan2: y = 0 gives 0 for x
	 * >= 0 and pi for x < 0, and x = 0 gives +-pi/2 (0 when y is 0 too).
	 */
	public static double atan2( double y, double x )
	{
		if( x > 0.0D )
			return atan(y / x);

		if( x < 0.0D )
		{
			if( y < 0.0D )
				return atan(y / x) - PI;
			return atan(y / x) + PI;
		}

		if( y > 0.0D )
			return HALF_PI;
		if( y < 0.0D )
			return -HALF_PI;
		return 0.0D;
	}
}
