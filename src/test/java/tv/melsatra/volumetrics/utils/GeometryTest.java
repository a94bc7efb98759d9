/*
 * Tests the geometry helpers (Cuboid, ArrayUtils slices and BlockPosUtils chunk maths) and the
 * codecs for them. Each test builds values from fixed coordinates and checks them against
 * hand-worked numbers. The map and stream codecs are round-tripped through JavaOps and a Netty
 * buffer, so decoding must give back exactly what was encoded.
 */
package tv.melsatra.volumetrics.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JavaOps;

import example.ExampleStart;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

import org.joml.Random;
import org.junit.jupiter.api.Test;

/** Job 11: the geometry and codec helpers. */
@SuppressWarnings("removal")
class GeometryTest {
    /**
     * The corners are passed max first, so of must order them; the cube spans 0..2 on every axis,
     * which is 27 blocks with only (1, 1, 1) inside the shell.
     */
    private static final Cuboid CUBE = Cuboid.of(new BlockPos(2, 2, 2), new BlockPos(0, 0, 0));

    @Test
    void cuboidHelpers() {
        // A radius of 1 reaches one block to each side of (-40, 70, 3), giving 3 × 3 × 3 = 27
        // blocks; the probe (-41, 69, 4) is a corner, so contains includes its bounds.
        var cuboid = Cuboid.of(new BlockPos(-40, 70, 3), 1);
        assertTrue(cuboid.contains(new BlockPos(-41, 69, 4)));
        assertEquals(27, cuboid.volume());
        assertEquals(new BlockPos(-40, 70, 3), new BlockPos(cuboid.getCenterX(), cuboid.getCenterY(), cuboid.getCenterZ()));
        assertEquals("[-41, 69, 2] : [-39, 71, 4]", cuboid.toString());
        // Ten items split three ways give sizes 4, 3 and 3, because the first slice takes the
        // remainder; each Indices pair is start inclusive, end exclusive.
        assertEquals(List.of(new ArrayUtils.Indices(0, 4), new ArrayUtils.Indices(4, 7), new ArrayUtils.Indices(7, 10)),
            List.of(ArrayUtils.getSlice(10, 3, 0), ArrayUtils.getSlice(10, 3, 1), ArrayUtils.getSlice(10, 3, 2)));
    }

    @Test
    void ofOrdersCornersAndContainsIsInclusive() {
        var cuboid = Cuboid.of(new BlockPos(5, -3, 9), new BlockPos(-1, 4, 2));
        assertEquals(new Cuboid(BlockPos.asLong(-1, -3, 2), BlockPos.asLong(5, 4, 9)), cuboid);
        assertTrue(cuboid.contains(-1, -3, 2));
        assertTrue(cuboid.contains(5, 4, 9));
        assertFalse(cuboid.contains(6, 4, 9));
        assertFalse(cuboid.contains(-1, -4, 2));
        assertFalse(cuboid.contains(-1, -3, 10));
    }

    @Test
    void volumeCountsEveryBlockAndInnerVolumeThoseInsideTheShell() {
        assertEquals(27, CUBE.volume());
        assertEquals(1, CUBE.innerVolume());
        assertEquals(0, Cuboid.of(new BlockPos(7, -2, 7), 0).innerVolume());
        var large = Cuboid.of(new BlockPos(-5, -10, -5), new BlockPos(4, 9, 14));
        // Each span is max - min + 1: x -5..4 = 10, y -10..9 = 20 and z -5..14 = 20, so 4000
        // blocks; removing one layer from each side leaves 8 × 18 × 18.
        assertEquals(10L * 20 * 20, large.volumeAsLong());
        assertEquals(8L * 18 * 18, large.innerVolumeAsLong());
    }

    @Test
    void centresRoundTowardMinAndBoxReachesTheFarEdge() {
        var cuboid = Cuboid.of(new BlockPos(0, -3, 0), new BlockPos(3, 0, 2));
        // Integer centres round toward the minimum: x is 1.5, which gives 1, and y is -1.5, which
        // gives -2, not -1.
        assertEquals(1, cuboid.getCenterX());
        assertEquals(-2, cuboid.getCenterY());
        assertEquals(1.5f, cuboid.getCenterXf());
        assertEquals(-1.5f, cuboid.getCenterYf());
        // The box ends one past max because each block fills a unit cube, so max (3, 0, 2) becomes
        // (4, 1, 3).
        assertEquals(new AABB(0, -3, 0, 4, 1, 3), cuboid.asAABB());
    }

    @Test
    void randomBlockCoversTheWholeCuboid() {
        // The fixed seed makes the 300 draws repeatable, so the check that both corners appear
        // cannot fail at random.
        var random = new Random(7);
        var seen = new ArrayList<Long>();
        for (int i = 0; i < 300; i++) seen.add(CUBE.nextRandBlockPos(random));
        assertTrue(seen.stream().allMatch(CUBE::contains));
        assertTrue(seen.contains(CUBE.min()) && seen.contains(CUBE.max()));
        assertEquals(27, CUBE.boxStream().distinct().count());
    }

    @Test
    void codecsRoundTrip() {
        // The x and y values sit at the ends of the ranges that BlockPos.asLong packs, so both
        // codecs must keep the full range and the sign.
        var cuboid = Cuboid.of(new BlockPos(-33554432, -2048, 17), new BlockPos(33554431, 2047, -17));
        var saved = Cuboid.CODEC.encodeStart(JavaOps.INSTANCE, cuboid).result().orElseThrow();
        assertEquals(cuboid, Cuboid.CODEC.parse(JavaOps.INSTANCE, saved).result().orElseThrow());
        var buf = Unpooled.buffer();
        Cuboid.STREAM_CODEC.encode(buf, cuboid);
        StreamCodecUtils.ChunkPos.STREAM_CODEC.encode(buf, new ChunkPos(-3, 7));
        assertEquals(cuboid, Cuboid.STREAM_CODEC.decode(buf));
        assertEquals(new ChunkPos(-3, 7), StreamCodecUtils.ChunkPos.STREAM_CODEC.decode(buf));
        // Both values share one buffer and are read back in the order they were written; no bytes
        // left over means each decoder read exactly what its encoder wrote.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void sliceGivesEmptyWhenThereIsNothingLeft() {
        assertEquals(ArrayUtils.Indices.EMPTY, ArrayUtils.getSlice(2, 3, 2));
        assertEquals(new ArrayUtils.Indices(1, 2), ArrayUtils.getSlice(2, 3, 1));
        assertEquals(0, ArrayUtils.Indices.EMPTY.size());
        assertEquals("Empty", ArrayUtils.Indices.EMPTY.toString());
        assertTrue(new ArrayUtils.Indices(3, 3).isEmpty());
    }

    @Test
    void chunkOfNegativeBlocksFloors() {
        // Converting a block to a chunk floor-divides by 16: -1 and -16 give -1, -17 gives -2, 15
        // gives 0 and 16 gives 1.
        assertEquals(ChunkPos.pack(-1, -1), BlockPosUtils.toChunkPos(BlockPos.asLong(-1, 0, -16)));
        assertEquals(ChunkPos.pack(-2, 0), BlockPosUtils.toChunkPos(BlockPos.asLong(-17, 0, 15)));
        assertEquals(ChunkPos.pack(1, 0), BlockPosUtils.toChunkPos(BlockPos.asLong(16, 0, 0)));
    }

    @Test
    void sideOfChunkTakesTheLargerOffsetAndATieFallsToZ() {
        // Block (80, 16) lies in chunk (5, 1); chunk (6, 0) is one away on both axes, a tie that
        // goes to Z and gives true, while (7, 0) is two away on X and gives false.
        var player = ExampleStart.join(new ServerLevel(), new BlockPos(80, 64, 16));
        assertTrue(BlockPosUtils.sideOfChunk(player, ChunkPos.pack(6, 0)));
        assertFalse(BlockPosUtils.sideOfChunk(player, ChunkPos.pack(7, 0)));
    }

    @Test
    void tupleOfKeepsTheLaterKeyAndDropsBadEntries() {
        var errors = new ArrayList<String>();
        Codec<Map<Integer, Long>> codec = CodecUtils.tupleOf(Codec.INT, Codec.LONG, HashMap::new, errors::add);
        // The entries are a good (1, 10), a key that is not a number, a repeat of key 1 that
        // replaces 10 with 20, a bare 5, a three-element list and a good (3, 30).
        var decoded = codec.parse(JavaOps.INSTANCE, List.of(List.of(1, 10L), List.of("x", 5L), List.of(1, 20L), 5, List.of(2, 3L, 4L), List.of(3, 30L)));
        assertEquals(Map.of(1, 20L, 3, 30L), decoded.result().orElseThrow());
        // All three faults arrive in one onError call, joined into a single message.
        assertEquals(1, errors.size());
        assertTrue(errors.getFirst().contains("Not a number: x"), errors.getFirst());
        assertTrue(errors.getFirst().contains("Input is not a list"), errors.getFirst());
        assertTrue(errors.getFirst().contains("Input not a list of 2 elements"), errors.getFirst());
        assertEquals(List.of(List.of(3, 30L)), codec.encodeStart(JavaOps.INSTANCE, Map.of(3, 30L)).result().orElseThrow());
    }
}
