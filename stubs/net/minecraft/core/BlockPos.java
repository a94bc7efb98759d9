// Stand-in for Minecraft's BlockPos: a block position, packed into one long (26 bits x, 12 bits y, 26 bits z, signed).
package net.minecraft.core;

import java.util.stream.IntStream;
import java.util.stream.Stream;

public record BlockPos(int x, int y, int z) {
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static int getX(long packed) {
        return (int) (packed >> 38);
    }

    public static int getY(long packed) {
        return (int) (packed << 52 >> 52);
    }

    public static int getZ(long packed) {
        return (int) (packed << 26 >> 38);
    }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static long offset(long packed, int dx, int dy, int dz) {
        return asLong(getX(packed) + dx, getY(packed) + dy, getZ(packed) + dz);
    }

    public static Stream<BlockPos> betweenClosedStream(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Each element is a new BlockPos, and z varies fastest with x outermost. Minecraft's
        // version varies x fastest, then y, then z, and hands out one reused mutable position, so
        // elements there must not be kept.
        return IntStream.rangeClosed(minX, maxX).boxed().flatMap(x -> IntStream.rangeClosed(minY, maxY).boxed()
            .flatMap(y -> IntStream.rangeClosed(minZ, maxZ).mapToObj(z -> new BlockPos(x, y, z))));
    }

    public long asLong() {
        return asLong(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }
}
