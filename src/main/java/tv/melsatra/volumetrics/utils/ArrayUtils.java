/*
 * Splits a run of length elements into near-equal contiguous batches and describes each batch as a
 * half-open index pair.
 */
package tv.melsatra.volumetrics.utils;

public final class ArrayUtils
{
    public record Indices(int start, int end)
    {
        public static final Indices EMPTY = new Indices(-1, -1);

        public boolean isEmpty()
        {
            // Either index at -1 counts as empty, so EMPTY reports size 0 and prints Empty.
            return start == end || start == -1 || end == -1;
        }

        public int size()
        {
            return end - start;
        }

        @Override
        public String toString()
        {
            if (isEmpty()) return "Empty";
            return "[%d -> %d]".formatted(start, end);
        }
    }

    public static Indices getSlice(int length, int batchCount, int batch)
    {
        // The first `remainder` batches each take one extra element
        final int partSize = length / batchCount;
        final int remainder = length % batchCount;
        // Example: length 10, batchCount 3 gives [0,4), [4,7), [7,10). A batchCount of 0 throws
        // ArithmeticException.
        final int startIndex = partSize * batch + (batch - 1 < remainder ? batch : remainder);
        final int endIndex = startIndex + partSize + (batch < remainder ? 1 : 0);
        // When length is smaller than batchCount, the trailing batches come out EMPTY.
        if (startIndex == endIndex) return Indices.EMPTY;
        return new Indices(startIndex, endIndex);
    }

    private ArrayUtils() { }
}
