/*
 * Holds a camera's position, target and view settings, builds an M3G view Transform from them in
 * setLookAt, and computes view-frustum plane normals for point tests in updateFrustum. The two
 * computations are independent: setLookAt changes position and target but leaves planes and
 * frustumOrigin as they were until updateFrustum runs again. updateFrustum reads the screen aspect
 * from the LayoutManager that the static block fetches, and isInsideFrustum tests points against
 * the stored planes and frustumOrigin. Subclasses supply refresh.
 */
import javax.microedition.m3g.Transform;

public abstract class MotionBase
{
    public static LayoutManager layoutManager= null;

    public float fieldOfView;
    public float nearPlane;
    public float farPlane;

    public float viewport[];
    public Transform viewTransform;
    public Transform inverseTransform;
    public float position[];
    public float target[];
    public static boolean initialized = false;
    public int mode;
    public boolean refreshes;
  /**
   * Apex that the four side planes pass through, originOffset units behind position along the view
   * direction; set only by updateFrustum.
   */
  public float frustumOrigin[];
  public float originOffset;
  // Five plane normals: left, right, top, bottom and near.
  public float planes[];

  public MotionBase()
  {
    fieldOfView = 65F;
    nearPlane = 60F;
    farPlane = 1800F;
    viewport = new float[4];
    viewTransform = new Transform();
    inverseTransform = new Transform();
    position = new float[3];
    target = new float[3];
    mode = 0;
    refreshes = false;
    frustumOrigin = new float[3];
    originOffset = 30F;
    planes = new float[15];
    viewport[0] = 0.0F;
    viewport[1] = 0.0F;
    viewport[2] = 0.0F;
    viewport[3] = 0.0F;
    // Runs with position and target both at the origin, so the first planes come from a zero
    // direction.
    updateFrustum();
  }

  public final void updateFrustum()
  {
    double halfFov = Math.toRadians(fieldOfView / 2D);
    // halfFov is the vertical half-angle, and halfWidthAngle widens it by the screen aspect. For
    // example, 65° on a 240x320 screen gives atan(tan(32.5°) · 0.75) ≈ 25.5° horizontally.
    double halfWidthAngle = MathUtil.atan(((double)layoutManager.getWidth() / layoutManager.getHeight()) * Math.tan(halfFov));
    // Unlike in setLookAt, this direction points from eye to target, so planes 12 to 14 end up
    // holding the forward unit vector built from yaw and pitch.
    double direction[] = {
      target[0] - position[0], target[1] - position[1], target[2] - position[2], 0.0D
    };
    double horizontalLength = Math.sqrt((direction[0] * direction[0]) + (direction[2] * direction[2]));
    double yaw = MathUtil.atan2(direction[2], direction[0]);
    double pitch = MathUtil.atan2(direction[1], horizontalLength);
    // Each side normal is the forward heading turned a quarter turn, offset by the half-angle:
    // left and right turn about the vertical axis, while top and bottom tilt the pitch by the
    // vertical half-angle.
    planes[0] = (float)(Math.cos(pitch) * Math.cos((yaw - halfWidthAngle) + MathUtil.HALF_PI));
    planes[1] = (float)Math.sin(pitch);
    planes[2] = (float)(Math.cos(pitch) * Math.sin((yaw - halfWidthAngle) + MathUtil.HALF_PI));
    planes[3] = (float)(Math.cos(pitch) * Math.cos((yaw + halfWidthAngle) - MathUtil.HALF_PI));
    planes[4] = (float)Math.sin(pitch);
    planes[5] = (float)(Math.cos(pitch) * Math.sin((yaw + halfWidthAngle) - MathUtil.HALF_PI));
    planes[6] = (float)(Math.cos((pitch + halfFov) - MathUtil.HALF_PI) * Math.cos(yaw));
    planes[7] = (float)Math.sin((pitch + halfFov) - MathUtil.HALF_PI);
    planes[8] = (float)(Math.cos((pitch + halfFov) - MathUtil.HALF_PI) * Math.sin(yaw));
    planes[9] = (float)(Math.cos((pitch - halfFov) + MathUtil.HALF_PI) * Math.cos(yaw));
    planes[10] = (float)Math.sin((pitch - halfFov) + MathUtil.HALF_PI);
    planes[11] = (float)(Math.cos((pitch - halfFov) + MathUtil.HALF_PI) * Math.sin(yaw));
    planes[12] = (float)(Math.cos(pitch) * Math.cos(yaw));
    planes[13] = (float)Math.sin(pitch);
    planes[14] = (float)(Math.cos(pitch) * Math.sin(yaw));
    // Example: position (0, 0, 0) looking at (0, 0, -1) gives yaw -π/2, forward (0, 0, -1) and
    // frustumOrigin (0, 0, 30).
    frustumOrigin[0] = position[0] - (originOffset * planes[12]);
    frustumOrigin[1] = position[1] - (originOffset * planes[13]);
    frustumOrigin[2] = position[2] - (originOffset * planes[14]);
  }

  /**
   * True only when the point is strictly inside the four side planes and more than nearPlane
   * past the origin along the view direction. A point exactly on a plane counts as outside, and
   * farPlane is never tested.
   */
  public final boolean isInsideFrustum(float x, float y, float z)
  {
    // Scratch normal reused for every plane; its initial values are overwritten before the first
    // test.
    float normal[] = {
      1F, 0.0F, 0.0F
    };
    float offset[] = {
      x - frustumOrigin[0], y - frustumOrigin[1], z - frustumOrigin[2]
    };
    // i = 0, 3, 6, 9 visits the left, right, top and bottom normals, each tested against the
    // offset from frustumOrigin.
    for(int i = 0; i < 12; i += 3)
    {
      normal[0] = planes[i];
      normal[1] = planes[i + 1];
      normal[2] = planes[i + 2];
      if(!isFacing(normal, offset))
        return false;
    }

    normal[0] = planes[12];
    normal[1] = planes[13];
    normal[2] = planes[14];
    // The near test moves the point back by nearPlane along the forward vector, so only points
    // beyond that distance from frustumOrigin pass.
    offset[0] = (x - (planes[12] * nearPlane)) - frustumOrigin[0];
    offset[1] = (y - (planes[13] * nearPlane)) - frustumOrigin[1];
    offset[2] = (z - (planes[14] * nearPlane)) - frustumOrigin[2];
    if(!isFacing(normal, offset))
      return false;
    else
      return true;
  }

    private static boolean isFacing(float normal[], float vector[])
    {
        float dot = (normal[0] * vector[0]) + (normal[1] * vector[1]) + (normal[2] * vector[2]);
        if(dot > 0.0F)
            return true;
        else
            return false;
    }

  public final void setLookAt(float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ)
  {
    position[0] = eyeX;
    position[1] = eyeY;
    position[2] = eyeZ;
    target[0] = targetX;
    target[1] = targetY;
    target[2] = targetZ;
    // Eye minus target, with a zero fourth element: Transform.transform treats the array as a
    // homogeneous vector, so w = 0 applies only the rotation part.
    float direction[] = {
      eyeX - targetX, eyeY - targetY, eyeZ - targetZ, 0.0F
    };
    float horizontalLength = (float)Math.sqrt((direction[0] * direction[0]) + (direction[2] * direction[2]));
    // Radians are converted to degrees because Transform.postRotate takes degrees.
    float yaw = (float)MathUtil.atan2(direction[0], direction[2]) * 360.0F / 6.2831855F;
    float pitch = (float)MathUtil.atan2(direction[1], horizontalLength) * 360.0F / 6.2831855F;
    // Builds a target-centred frame: translate to the target, turn by yaw about Y, then tilt by
    // pitch about -X. The eye offset is then expressed in that rotated frame and appended, which
    // puts the transform's origin on the eye. Example: eye (0, 0, 10) and target at the origin
    // give yaw 0, pitch 0 and a pure translation to (0, 0, 10).
    viewTransform.setIdentity();
    viewTransform.postTranslate(targetX, targetY, targetZ);
    viewTransform.postRotate(yaw, 0.0F, 1.0F, 0.0F);
    viewTransform.postRotate(pitch, -1F, 0.0F, 0.0F);
    // This first inverse only carries the world-space eye offset into the rotated frame; the final
    // inverse below is the one left in inverseTransform.
    inverseTransform = new Transform(viewTransform);
    inverseTransform.invert();
    inverseTransform.transform(direction);
    viewTransform.postTranslate(direction[0], direction[1], direction[2]);
    inverseTransform = new Transform(viewTransform);
    inverseTransform.invert();
  }

  public abstract void refresh();

    /**
     * Runs after the null initializer above, so layoutManager is set before any constructor
     * reaches updateFrustum.
     */
    static 
    {
    layoutManager = LayoutManager.getInstance();
        KeyRemapper.getInstance();
    }
}
