/*
 * Stand-in for javax.microedition.m3g.TriangleStripArray (JSR-184, M3G), which no Maven registry
 * serves. Written from the JSR-184 API documentation. Holds triangle strips given either as
 * explicit indices or as consecutive indices from a first index, with the specification's checks
 * on strip lengths and index range.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    /** The explicit indices, or null when the strips use consecutive indices from firstIndex. */
    final int[] indices;
    final int firstIndex;
    final int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        long sum = indexCount(stripLengths);
        if (indices.length < sum) {
            throw new IllegalArgumentException("fewer indices than the strips need");
        }
        int count = (int) sum;
        for (int i = 0; i < count; i++) {
            if (indices[i] < 0 || indices[i] > 65535) {
                throw new IllegalArgumentException("index out of range");
            }
        }
        this.indices = new int[count];
        System.arraycopy(indices, 0, this.indices, 0, count);
        this.firstIndex = 0;
        this.stripLengths = copy(stripLengths);
    }

    /** The implicit form, used by the Loader. */
    TriangleStripArray(int firstIndex, int[] stripLengths) {
        long count = indexCount(stripLengths);
        if (firstIndex < 0 || firstIndex + count > 65536) {
            throw new IllegalArgumentException("index out of range");
        }
        this.indices = null;
        this.firstIndex = firstIndex;
        this.stripLengths = copy(stripLengths);
    }

    /** Checks that there is at least one strip and each has 3 or more indices; returns the sum. */
    private static long indexCount(int[] stripLengths) {
        if (stripLengths.length == 0) {
            throw new IllegalArgumentException("no strips");
        }
        long count = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3) {
                throw new IllegalArgumentException("strip shorter than 3");
            }
            count += stripLengths[i];
        }
        return count;
    }

    private static int[] copy(int[] values) {
        int[] result = new int[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }
}
