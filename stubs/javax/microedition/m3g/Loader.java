/*
 * Stand-in for javax.microedition.m3g.Loader (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation and its file format chapter. load(byte[], int) reads
 * an M3G file: the 12-byte file identifier, then sections (compression scheme, total length,
 * uncompressed length, objects, Adler-32 checksum), each object being a type byte, a length and
 * the data, all little-endian. Object index 0 is null, 1 is the header object, and the objects
 * that follow are numbered in file order; a reference must name an earlier object of the right
 * type. It returns the root-level objects, those no other object references, in file order.
 *
 * Only the object types this game's models use are understood: Header (0), Appearance (3),
 * CompositingMode (6), PolygonMode (8), Group (9), Image2D (10), TriangleStripArray (11),
 * Mesh (14), Texture2D (17), VertexArray (20) and VertexBuffer (21). Anything else (another
 * object type, animation tracks, external references, a compressed section, a bad identifier,
 * checksum, length, value or reference) is an IOException.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parsing happens in one pass: load builds a Loader over the array and readFile walks it once,
 * with pos as the cursor and limit narrowed by readSection to each object's end, so u8, u16, u32
 * and bytes throw an IOException rather than read into the next object. readSection sends each
 * object through readObject to a reader that begins with readObject3D and resolves ObjectIndex
 * values through reference, which marks their targets in referenced. readFile then returns the
 * table entries that were never marked. The parented table lets readGroup reject a node that is
 * listed under a second Group.
 */
public class Loader {
    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    private static final int HEADER = 0;
    private static final int APPEARANCE = 3;
    private static final int COMPOSITING_MODE = 6;
    private static final int POLYGON_MODE = 8;
    private static final int GROUP = 9;
    private static final int IMAGE_2D = 10;
    private static final int TRIANGLE_STRIP_ARRAY = 11;
    private static final int MESH = 14;
    private static final int TEXTURE_2D = 17;
    private static final int VERTEX_ARRAY = 20;
    private static final int VERTEX_BUFFER = 21;

    /** Stands in the object table for the header object, which is not an Object3D. */
    private static final Object HEADER_ENTRY = new Object();

    private final byte[] data;
    private int pos;
    /** Reads may not go past this position (the end of the current object, section or file). */
    private int limit;
    /** The object table: [0] null, [1] the header entry, then the objects in file order. */
    private final Vector table = new Vector();
    /** Every object some other object refers to. */
    private final Hashtable referenced = new Hashtable();
    /** The nodes that already have a parent Group. */
    private final Hashtable parented = new Hashtable();

    private Loader(byte[] data, int offset) {
        this.data = data;
        this.pos = offset;
        this.limit = data.length;
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || offset >= data.length) {
            throw new IndexOutOfBoundsException();
        }
        return new Loader(data, offset).readFile();
    }

    private Object3D[] readFile() throws IOException {
        int fileStart = pos;
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (pos >= limit || data[pos++] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        table.addElement(null);
        // Section 0 holds the header object alone; the header gives the file's total size.
        long totalFileSize = readSection(true);
        if (totalFileSize < pos - fileStart || fileStart + totalFileSize > data.length) {
            throw new IOException("bad total file size");
        }
        int fileEnd = (int) (fileStart + totalFileSize);
        while (pos < fileEnd) {
            limit = fileEnd;
            readSection(false);
        }
        Vector roots = new Vector();
        for (int i = 2; i < table.size(); i++) {
            Object entry = table.elementAt(i);
            if (referenced.get(entry) == null) {
                roots.addElement(entry);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /**
     * Reads one section and its objects. For the header section returns the header's total file
     * size; otherwise -1.
     */
    private long readSection(boolean headerSection) throws IOException {
        int start = pos;
        int compression = u8();
        long totalLength = u32();
        long uncompressedLength = u32();
        // The specification also defines scheme 1 (zlib-compressed), which this stub rejects along
        // with any other nonzero value.
        if (compression != 0) {
            throw new IOException("compressed or unknown section scheme " + compression);
        }
        if (totalLength < 13 || start + totalLength > limit) {
            throw new IOException("bad section length");
        }
        int objectsEnd = (int) (start + totalLength - 4);
        if (uncompressedLength != objectsEnd - pos) {
            throw new IOException("bad uncompressed length");
        }
        int checksumAt = objectsEnd;
        long stored = (data[checksumAt] & 0xFFL) | (data[checksumAt + 1] & 0xFFL) << 8
                | (data[checksumAt + 2] & 0xFFL) << 16 | (data[checksumAt + 3] & 0xFFL) << 24;
        if (adler32(start, objectsEnd - start) != stored) {
            throw new IOException("bad section checksum");
        }
        long totalFileSize = -1;
        boolean first = true;
        while (pos < objectsEnd) {
            limit = objectsEnd;
            int type = u8();
            long length = u32();
            if (length > objectsEnd - pos) {
                throw new IOException("object runs past its section");
            }
            int objectEnd = pos + (int) length;
            limit = objectEnd;
            if (headerSection != (type == HEADER) || (headerSection && !first)) {
                throw new IOException("section 0 must hold the header object alone");
            }
            if (type == HEADER) {
                totalFileSize = readHeader();
            } else {
                Object3D object;
                try {
                    object = readObject(type);
                } catch (IllegalArgumentException e) {
                    throw new IOException("invalid object of type " + type + ": " + e.getMessage());
                }
                table.addElement(object);
            }
            if (pos != objectEnd) {
                throw new IOException("object length does not match its data");
            }
            first = false;
        }
        if (headerSection && first) {
            throw new IOException("no header object");
        }
        pos = objectsEnd + 4;
        return totalFileSize;
    }

    private long readHeader() throws IOException {
        int major = u8();
        int minor = u8();
        if (major != 1 || minor != 0) {
            throw new IOException("unsupported version " + major + "." + minor);
        }
        if (bool()) {
            throw new IOException("external references are not supported");
        }
        long totalFileSize = u32();
        u32(); // approximate content size
        while (u8() != 0) {
            // authoring field: a null-terminated UTF-8 string, not kept
        }
        table.addElement(HEADER_ENTRY);
        return totalFileSize;
    }

    private Object3D readObject(int type) throws IOException {
        switch (type) {
            case APPEARANCE:
                return readAppearance();
            case COMPOSITING_MODE:
                return readCompositingMode();
            case POLYGON_MODE:
                return readPolygonMode();
            case GROUP:
                return readGroup();
            case IMAGE_2D:
                return readImage2D();
            case TRIANGLE_STRIP_ARRAY:
                return readTriangleStripArray();
            case MESH:
                return readMesh();
            case TEXTURE_2D:
                return readTexture2D();
            case VERTEX_ARRAY:
                return readVertexArray();
            case VERTEX_BUFFER:
                return readVertexBuffer();
            default:
                throw new IOException("unsupported object type " + type);
        }
    }

    /** Object3D: userID, animation tracks, user parameters. Returns the user ID. */
    private int readObject3D() throws IOException {
        int userID = (int) u32();
        if (u32() != 0) {
            throw new IOException("animation tracks are not supported");
        }
        long parameterCount = u32();
        for (long i = 0; i < parameterCount; i++) {
            u32(); // parameter ID
            // The real Loader gathers user parameters into a Hashtable and sets it as the object's
            // user object; this stub skips their bytes and sets no user object.
            skip(u32()); // parameter value, not kept
        }
        return userID;
    }

    /** Transformable: optional component transform, optional general matrix; not kept. */
    private void readTransformable() throws IOException {
        // The real Loader applies this component transform and general matrix to the loaded Group,
        // Mesh or Texture2D; this stub reads and drops them, so the object keeps the transform its
        // constructor gave it.
        if (bool()) {
            for (int i = 0; i < 10; i++) {
                float32(); // translation, scale, orientation angle and axis
            }
        }
        if (bool()) {
            for (int i = 0; i < 16; i++) {
                float32();
            }
        }
    }

    /** Node: Transformable, rendering and picking flags, alpha, scope, alignment; not kept. */
    private void readNode() throws IOException {
        readTransformable();
        // The real Loader sets the file's rendering and picking flags, alpha factor and scope on
        // the node; here they are only read, so a node stored with rendering disabled still loads
        // with the class defaults.
        bool(); // enableRendering
        bool(); // enablePicking
        u8(); // alphaFactor
        u32(); // scope
        if (bool()) {
            u8(); // zTarget
            u8(); // yTarget
            reference(Node.class, true); // zReference
            reference(Node.class, true); // yReference
        }
    }

    private Group readGroup() throws IOException {
        int userID = readObject3D();
        readNode();
        Group group = new Group();
        long count = u32();
        for (long i = 0; i < count; i++) {
            Node child = (Node) reference(Node.class, false);
            if (parented.put(child, group) != null) {
                throw new IOException("node has two parents");
            }
            group.addChild(child);
        }
        group.userID = userID;
        return group;
    }

    private Mesh readMesh() throws IOException {
        int userID = readObject3D();
        readNode();
        VertexBuffer vertices = (VertexBuffer) reference(VertexBuffer.class, false);
        long count = u32();
        if (count < 1 || count > remaining() / 8) {
            throw new IOException("bad submesh count");
        }
        IndexBuffer[] submeshes = new IndexBuffer[(int) count];
        Appearance[] appearances = new Appearance[(int) count];
        for (int i = 0; i < count; i++) {
            submeshes[i] = (IndexBuffer) reference(IndexBuffer.class, false);
            appearances[i] = (Appearance) reference(Appearance.class, true);
        }
        Mesh mesh = new Mesh(vertices, submeshes, appearances);
        mesh.userID = userID;
        return mesh;
    }

    private VertexArray readVertexArray() throws IOException {
        int userID = readObject3D();
        int componentSize = u8();
        int componentCount = u8();
        int encoding = u8();
        int vertexCount = u16();
        if (encoding != 0 && encoding != 1) {
            throw new IOException("bad vertex array encoding");
        }
        VertexArray array = new VertexArray(vertexCount, componentCount, componentSize);
        int n = vertexCount * componentCount;
        for (int i = 0; i < n; i++) {
            // Encoding 1 stores each component as the difference from the previous vertex's.
            boolean delta = encoding == 1 && i >= componentCount;
            if (componentSize == 1) {
                array.bytes[i] = (byte) (u8() + (delta ? array.bytes[i - componentCount] : 0));
            } else {
                array.shorts[i] = (short) (u16() + (delta ? array.shorts[i - componentCount] : 0));
            }
        }
        array.userID = userID;
        return array;
    }

    private VertexBuffer readVertexBuffer() throws IOException {
        int userID = readObject3D();
        VertexBuffer buffer = new VertexBuffer();
        buffer.defaultColor = readColor(true);
        VertexArray positions = (VertexArray) reference(VertexArray.class, true);
        float[] positionBias = { float32(), float32(), float32() };
        float positionScale = float32();
        buffer.setPositions(positions, positionScale, positionBias);
        VertexArray normals = (VertexArray) reference(VertexArray.class, true);
        if (normals != null && normals.componentCount != 3) {
            throw new IOException("normals need 3 components");
        }
        buffer.setArray(VertexBuffer.NORMALS, normals, 1.0f, null);
        VertexArray colors = (VertexArray) reference(VertexArray.class, true);
        if (colors != null && (colors.componentSize != 1 || colors.componentCount < 3)) {
            throw new IOException("colours need 3 or 4 byte components");
        }
        buffer.setArray(VertexBuffer.COLORS, colors, 1.0f, null);
        long count = u32();
        if (count > Graphics3D.NUM_TEXTURE_UNITS) {
            throw new IOException("too many texture coordinate arrays");
        }
        for (int i = 0; i < count; i++) {
            VertexArray texCoords = (VertexArray) reference(VertexArray.class, false);
            float[] bias = { float32(), float32(), float32() };
            buffer.setTexCoords(i, texCoords, float32(), bias);
        }
        buffer.userID = userID;
        return buffer;
    }

    private TriangleStripArray readTriangleStripArray() throws IOException {
        int userID = readObject3D();
        int encoding = u8();
        int firstIndex = 0;
        int[] indices = null;
        switch (encoding) {
            case 0:
                firstIndex = (int) u32();
                break;
            case 1:
                firstIndex = u8();
                break;
            case 2:
                firstIndex = u16();
                break;
            case 128:
            case 129:
            case 130:
                int size = encoding == 128 ? 4 : (encoding == 129 ? 1 : 2);
                indices = new int[count(size)];
                for (int i = 0; i < indices.length; i++) {
                    indices[i] = size == 4 ? (int) u32() : (size == 1 ? u8() : u16());
                }
                break;
            default:
                throw new IOException("bad triangle strip encoding");
        }
        int[] stripLengths = new int[count(4)];
        for (int i = 0; i < stripLengths.length; i++) {
            stripLengths[i] = (int) Math.min(u32(), Integer.MAX_VALUE);
        }
        TriangleStripArray strips = indices != null
                ? new TriangleStripArray(indices, stripLengths)
                : new TriangleStripArray(firstIndex, stripLengths);
        strips.userID = userID;
        return strips;
    }

    private Appearance readAppearance() throws IOException {
        int userID = readObject3D();
        Appearance appearance = new Appearance();
        appearance.layer = (byte) u8();
        if (appearance.layer < -63 || appearance.layer > 63) {
            throw new IOException("bad layer");
        }
        appearance.setCompositingMode((CompositingMode) reference(CompositingMode.class, true));
        appearance.setFog((Fog) reference(Fog.class, true));
        appearance.setPolygonMode((PolygonMode) reference(PolygonMode.class, true));
        appearance.setMaterial((Material) reference(Material.class, true));
        long count = u32();
        if (count > Graphics3D.NUM_TEXTURE_UNITS) {
            throw new IOException("too many textures");
        }
        for (int i = 0; i < count; i++) {
            appearance.setTexture(i, (Texture2D) reference(Texture2D.class, true));
        }
        appearance.userID = userID;
        return appearance;
    }

    private PolygonMode readPolygonMode() throws IOException {
        int userID = readObject3D();
        PolygonMode mode = new PolygonMode();
        mode.setCulling(u8());
        mode.setShading(u8());
        mode.winding = u8();
        if (mode.winding != PolygonMode.WINDING_CCW && mode.winding != PolygonMode.WINDING_CW) {
            throw new IOException("bad winding");
        }
        mode.setTwoSidedLightingEnable(bool());
        mode.setLocalCameraLightingEnable(bool());
        mode.setPerspectiveCorrectionEnable(bool());
        mode.userID = userID;
        return mode;
    }

    private CompositingMode readCompositingMode() throws IOException {
        int userID = readObject3D();
        CompositingMode mode = new CompositingMode();
        mode.setDepthTestEnable(bool());
        mode.setDepthWriteEnable(bool());
        mode.colorWrite = bool();
        mode.setAlphaWriteEnable(bool());
        mode.setBlending(u8());
        mode.alphaThreshold = u8() / 255.0f;
        mode.depthOffsetFactor = float32();
        mode.depthOffsetUnits = float32();
        mode.userID = userID;
        return mode;
    }

    private Image2D readImage2D() throws IOException {
        int userID = readObject3D();
        int format = u8();
        boolean mutable = bool();
        long width = u32();
        long height = u32();
        if (width > 65535 || height > 65535) {
            throw new IOException("image too large");
        }
        Image2D image;
        if (mutable) {
            image = new Image2D(format, (int) width, (int) height);
        } else {
            byte[] palette = bytes(count(1));
            byte[] pixels = bytes(count(1));
            // Without a palette the pixels are whole pixels; with one, they are one index each.
            long size = width * height * (palette.length == 0 ? Image2D.bytesPerPixel(format) : 1);
            if (pixels.length != size) {
                throw new IOException("pixel data does not match the image size");
            }
            if (palette.length == 0) {
                image = new Image2D(format, (int) width, (int) height, pixels);
            } else {
                image = new Image2D(format, (int) width, (int) height, pixels, palette);
            }
        }
        image.userID = userID;
        return image;
    }

    private Texture2D readTexture2D() throws IOException {
        int userID = readObject3D();
        readTransformable();
        Texture2D texture = new Texture2D((Image2D) reference(Image2D.class, false));
        texture.blendColor = readColor(false);
        texture.setBlending(u8());
        texture.wrappingS = u8();
        texture.wrappingT = u8();
        if ((texture.wrappingS != Texture2D.WRAP_CLAMP && texture.wrappingS != Texture2D.WRAP_REPEAT)
                || (texture.wrappingT != Texture2D.WRAP_CLAMP && texture.wrappingT != Texture2D.WRAP_REPEAT)) {
            throw new IOException("bad wrapping mode");
        }
        int levelFilter = u8();
        texture.setFiltering(levelFilter, u8());
        texture.userID = userID;
        return texture;
    }

    /** ColorRGBA (or ColorRGB, with opaque alpha) as 0xAARRGGBB. */
    private int readColor(boolean withAlpha) throws IOException {
        int r = u8();
        int g = u8();
        int b = u8();
        int a = withAlpha ? u8() : 0xFF;
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Reads an ObjectIndex and returns the object it names: null for 0 (if allowed), otherwise an
     * object that comes earlier in the file and is of the given type.
     */
    private Object3D reference(Class type, boolean nullable) throws IOException {
        long index = u32();
        if (index == 0) {
            if (!nullable) {
                throw new IOException("null reference where an object is required");
            }
            return null;
        }
        if (index >= table.size()) {
            throw new IOException("reference to an object not yet read");
        }
        Object entry = table.elementAt((int) index);
        if (!type.isInstance(entry)) {
            throw new IOException("reference to an object of the wrong type");
        }
        referenced.put(entry, entry);
        return (Object3D) entry;
    }

    private int remaining() {
        return limit - pos;
    }

    private void need(long n) throws IOException {
        if (n > limit - pos) {
            throw new IOException("unexpected end of data");
        }
    }

    private void skip(long n) throws IOException {
        need(n);
        pos += (int) n;
    }

    /** Reads an array length (UInt32) and checks that that many elements of size bytes remain. */
    private int count(int size) throws IOException {
        long n = u32();
        if (n > remaining() / size) {
            throw new IOException("array runs past its object");
        }
        return (int) n;
    }

    private byte[] bytes(int n) throws IOException {
        need(n);
        byte[] result = new byte[n];
        System.arraycopy(data, pos, result, 0, n);
        pos += n;
        return result;
    }

    private int u8() throws IOException {
        need(1);
        return data[pos++] & 0xFF;
    }

    private int u16() throws IOException {
        need(2);
        int value = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
        pos += 2;
        return value;
    }

    private long u32() throws IOException {
        need(4);
        long value = (data[pos] & 0xFFL) | (data[pos + 1] & 0xFFL) << 8
                | (data[pos + 2] & 0xFFL) << 16 | (data[pos + 3] & 0xFFL) << 24;
        pos += 4;
        return value;
    }

    /** A Boolean must be 0 or 1. */
    private boolean bool() throws IOException {
        int value = u8();
        if (value > 1) {
            throw new IOException("bad boolean");
        }
        return value == 1;
    }

    /** Only normal numbers and positive zero are allowed (no NaN, infinity, denormal or -0). */
    private float float32() throws IOException {
        int bits = (int) u32();
        int exponent = (bits >>> 23) & 0xFF;
        if (exponent == 0xFF || (exponent == 0 && bits != 0)) {
            throw new IOException("bad float");
        }
        return Float.intBitsToFloat(bits);
    }

    private long adler32(int start, int length) {
        long a = 1;
        long b = 0;
        for (int i = start; i < start + length; i++) {
            a = (a + (data[i] & 0xFF)) % 65521;
            b = (b + a) % 65521;
        }
        return b << 16 | a;
    }
}
