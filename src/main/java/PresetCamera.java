/**
 * Configures a camera from one twelve-value row of a fixed preset table and keeps it aimed at a
 * Sprite. The constructor picks the row, applyPreset copies the row's values and aims at the
 * subject, and then updateFrustum runs; each refresh re-aims at the subject's current position and
 * recomputes the frustum.
 */
public final class PresetCamera extends MotionBase
{

    private Sprite subject = null;
    /**
     * Twelve values per preset: mode, refreshes (1 = true), four viewport values, fieldOfView,
     * nearPlane, farPlane, and x, y, z position. The table holds two presets.
     */
    public static float  presetValues[] = {
            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 65F, 30F, 1800F, 
            0.0F, 80F, -500F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 
            40F, 100F, 1800F, 0.0F, 100F, 100F
        };
    private int presetOffset = 0;

    public PresetCamera(int nPreset, Sprite character)
    {
        presetOffset = 0;
        // A preset whose row would start past the table, such as 2 (offset 24 against length 24),
        // falls back to preset 0.
        if(nPreset * 12 < presetValues.length)
            presetOffset = nPreset * 12;
        // Must be set before applyPreset, which reads the subject's position.
        subject = character;
        applyPreset();
        updateFrustum();
    }

    private void applyPreset()
    {
        mode = (int)presetValues[presetOffset];
        refreshes = (int)presetValues[presetOffset + 1] == 1 ? true : false;
        viewport[0] = presetValues[presetOffset + 2];
        viewport[1] = presetValues[presetOffset + 3];
        viewport[2] = presetValues[presetOffset + 4];
        viewport[3] = presetValues[presetOffset + 5];
        fieldOfView = presetValues[presetOffset + 6];
        nearPlane = presetValues[presetOffset + 7];
        farPlane = presetValues[presetOffset + 8];
        position[0] = presetValues[presetOffset + 9];
        position[1] = presetValues[presetOffset + 10];
        position[2] = presetValues[presetOffset + 11];
        // Sprite coordinates are divided by 128, and posZ and posY are swapped into the camera's y
        // and z.
        setLookAt(position[0], position[1], position[2], subject.posX / 128F, subject.posZ / 128F, subject.posY / 128F);
    }

    public final void refresh()
    {
        setLookAt(position[0], position[1], position[2], subject.posX / 128F, subject.posZ / 128F, subject.posY / 128F);
        updateFrustum();
    }

}
