/*
 * Builds a vertex-animated textured mesh from four binary blobs and draws one stored pose at a
 * time. The constructor fills one VertexBuffer with texture coordinates, reads the triangle
 * strips, decodes one scaled position array per frame, reads nested tables of frame numbers, then
 * builds a flat-shaded Appearance. Each render call swaps the chosen frame's positions into that
 * buffer and rebuilds the static transform from the top layer's view. Because of this, the buffer
 * and the transform hold only the latest call's state. Each blob is a big-endian stream read
 * through DataInputStream.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class AnimatedMesh {
    /**
     * Static, so every instance shares one Transform. Each render resets it to identity before
     * building its matrix, so nothing carries over between calls.
     */
    public static Transform sharedTransform = null;
    /**
     * Indexed as [set][sequence][step]. The inner arrays may differ in length.
     */
    private short[][][] sequenceFrames;
    private VertexBuffer vertexBuffer;
    private VertexArray[] positionFrames;
    private TriangleStripArray strips;
    private Appearance appearance;
    private int frameCount;
    private int vertexCount;
    private float[] frameScales;
    /**
     * Kept so that an unmirrored render can restore it, because a mirrored render overwrites the
     * culling in the shared PolygonMode.
     */
    private int cullMode;

    public AnimatedMesh(byte[] texCoordData, byte[] stripData, byte[] positionData, byte[] sequenceData, int cullMode) {
        try {
            this.cullMode = cullMode;
            if (sharedTransform == null) {
                sharedTransform = new Transform();
            }
            sharedTransform.setIdentity();
            // Created before the loaders because loadTexCoords writes into it. Render later sets
            // its positions.
            vertexBuffer = new VertexBuffer();
            loadTexCoords(texCoordData);
            loadStrips(stripData);
            loadPositions(positionData);
            loadSequences(sequenceData);
            createAppearance(null);
        } catch (Exception e) {
            // Thrown on with its cause, so no half-built mesh is left for later calls.
            throw new RuntimeException("******* AnimatedObject3D() Error " + e);
        }
    }

    public final void render(Graphics3D g3d, int frame, float x, float y, float z, float angle, float scale, boolean mirrored) {
        sharedTransform.setIdentity();
        sharedTransform.postMultiply(SceneRenderer.getInstance().getTopLayer().viewTransform);
        sharedTransform.postTranslate(x, y, z);
        sharedTransform.postRotate(angle, 0.0f, 1.0f, 0.0f);
        // Flipping X reverses the triangle winding, so front culling is used here instead of the
        // stored mode.
        if (mirrored) {
            sharedTransform.postScale(-1.0f, 1.0f, 1.0f);
            appearance.getPolygonMode().setCulling(PolygonMode.CULL_FRONT);
        } else {
            appearance.getPolygonMode().setCulling(cullMode);
        }
        // frame must lie in 0..frameCount-1. The stored scale is multiplied by the negated caller
        // scale, so a frame scale of 0.5 with scale 2 gives -1.0.
        vertexBuffer.setPositions(positionFrames[frame], frameScales[frame] * -scale, null);
        g3d.render(vertexBuffer, strips, appearance, sharedTransform);
    }

    public final int getSequenceFrame(int set, int sequence, int step) {
        try {
            // Any out-of-range set, sequence or step returns 0, so callers cannot tell it apart
            // from a stored 0.
            return sequenceFrames[set][sequence][step];
        } catch (Exception e) {
            return 0;
        }
    }

    private void loadPositions(byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        frameCount = in.readShort();
        vertexCount = in.readShort();
        frameScales = new float[frameCount];
        positionFrames = new VertexArray[frameCount];
        for (int i = 0; i < frameCount; i++) {
            // per-frame position scale stored as 16.16 fixed point
            frameScales[i] = in.readInt() / 65536.0f;
            // Each frame holds vertexCount x, y, z shorts, preceded by its scale. For example, a
            // stored int of 98304 gives a scale of 1.5.
            short[] positions = readShortArray(vertexCount * 3, in);
            // Three components of two bytes each, matching the short data.
            positionFrames[i] = new VertexArray(vertexCount, 3, 2);
            positionFrames[i].set(0, vertexCount, positions);
        }
    }

    private void loadStrips(byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int stripCount = in.readShort();
        // Lengths are read as signed bytes, so only 0..127 come out as positive lengths.
        int[] stripLengths = readBytesAsInts(stripCount, in);
        // Exactly three indices are read per strip. The strip lengths must sum to no more than
        // stripCount * 3, or TriangleStripArray rejects them and the constructor fails.
        int[] indices = readShortsAsInts(stripCount * 3, in);
        strips = new TriangleStripArray(indices, stripLengths);
    }

    private void loadTexCoords(byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int count = in.readShort();
        short[] coords = readShortArray(count * 2, in);
        VertexArray texArray = new VertexArray(count, 2, 2);
        texArray.set(0, count, coords);
        // Scale 0.001 maps stored values to texture units, so 500 becomes 0.5. This count must
        // equal the position vertex count, because a VertexBuffer requires matching vertex counts
        // across its arrays.
        vertexBuffer.setTexCoords(0, texArray, 0.001f, null);
    }

    private void loadSequences(byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // This set count is read from its own data and is separate from the frame count of the
        // position data.
        int setCount = in.readShort();
        // Each level is prefixed by its own short count: the set count, then per set a sequence
        // count, then per sequence a step count followed by that many frame numbers.
        sequenceFrames = new short[setCount][][];
        for (int i = 0; i < setCount; i++) {
            int sequenceCount = in.readShort();
            sequenceFrames[i] = new short[sequenceCount][];
            for (int j = 0; j < sequenceCount; j++) {
                int stepCount = in.readShort();
                sequenceFrames[i][j] = new short[stepCount];
                for (int k = 0; k < stepCount; k++) {
                    sequenceFrames[i][j][k] = in.readShort();
                }
            }
        }
    }

    private void createAppearance(Texture2D texture) {
        appearance = new Appearance();
        if (texture != null) {
            appearance.setTexture(0, texture);
        }
        CompositingMode comp = new CompositingMode();
        // Alpha writes are off, and culling starts at the constructor's mode until render changes
        // it.
        comp.setAlphaWriteEnable(false);
        appearance.setCompositingMode(comp);
        PolygonMode poly = new PolygonMode();
        poly.setCulling(cullMode);
        poly.setShading(PolygonMode.SHADE_FLAT);
        appearance.setPolygonMode(poly);
    }

    public final void setTexture(Texture2D texture) {
        // A null texture is ignored, so once a texture is set it can be replaced but not removed.
        if (texture != null) {
            appearance.setTexture(0, texture);
        }
    }

    /**
     * Reads count big-endian shorts. A stream that ends early throws EOFException, which reaches
     * the constructor's catch.
     */
    private static short[] readShortArray(int count, DataInputStream in) throws Exception {
        try {
            short[] result = new short[count];
            for (int i = 0; i < count; i++) {
                result[i] = in.readShort();
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Shorts are sign-extended into ints, so stored indices above 32767 come out negative.
     */
    private static int[] readShortsAsInts(int count, DataInputStream in) throws Exception {
        int[] result = null;
        try {
            result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = in.readShort();
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Each byte is sign-extended into an int, which gives the strip-length range noted above.
     */
    private static int[] readBytesAsInts(int count, DataInputStream in) throws Exception {
        try {
            int[] result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = in.readByte();
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }
}
