/*
 * Loads a dedicated server and checks FastVolumeLookup in a single level: adding, refusing
 * duplicates, finding by block across chunk borders and negative coordinates, removing in three
 * ways, listing the block positions of volumes, caching the snapshot, the four ways to get a
 * lookup, and the sliced foreach. Most tests start from a lookup on a fresh ServerLevel, so they
 * share no volumes.
 */
package tv.melsatra.volumetrics.lookup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleStart;
import example.ExampleStart.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.utils.Cuboid;

/** Jobs 4 and 5: volumes kept in a level, and work spread over ticks. */
class LookupTest {
    /**
     * A static list, because nonCapturingForeach rejects a lambda that captures a local, as the
     * last test checks.
     */
    private static final List<Zone> HANDED_OUT = new ArrayList<>();
    private static final Zone ONE = new Zone(1);
    private static final Zone TWO = new Zone(2);

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        ExampleStart.load(Dist.DEDICATED_SERVER);
    }

    private static FastVolumeLookup<Zone> lookup() {
        return FastVolumeLookup.of(new ServerLevel(), ExampleStart.ZONE);
    }

    @Test
    void keepsVolumesInALevel() {
        var level = new ServerLevel();
        var lookup = FastVolumeLookup.of(level, ExampleStart.ZONE);
        // The packed-long overload returns true when the volume is new.
        assertTrue(lookup.add(ONE, BlockPos.asLong(0, 0, 0), BlockPos.asLong(3, 3, 3)));
        lookup.add(TWO, new BlockPos(2, 2, 2), new BlockPos(8, 2, 8));
        assertSame(lookup, FastVolumeLookup.of(level, ExampleStart.ZONE));
        // (2, 2, 3) lies inside ONE (0..3 on each axis) and inside TWO (x and z 2..8 at y 2), so
        // both volumes are found.
        assertEquals(Set.of(ONE, TWO), Set.copyOf(lookup.find(new BlockPos(2, 2, 3)).toList()));
        // The max corner is inclusive: (8, 2, 8) finds TWO, and it is outside ONE.
        assertEquals(List.of(TWO), lookup.find(new BlockPos(8, 2, 8)).toList());
        // Corners given in the other order build an equal cuboid, so the stored bounds do not
        // depend on corner order.
        assertEquals(Cuboid.of(new BlockPos(8, 2, 8), new BlockPos(2, 2, 2)), lookup.getBoundsOf(TWO));
        assertEquals(Set.of(ONE, TWO), lookup.getAllVolumes());
        assertEquals(2, lookup.getAllBounds().size());
    }

    @Test
    void refusesADuplicateAndKeepsItsBounds() {
        var lookup = lookup();
        var bounds = Cuboid.of(new BlockPos(0, 0, 0), 2);
        assertTrue(lookup.add(ONE, bounds));
        // Records compare by value, so a new Zone(1) counts as ONE and is refused. Its far-off
        // bounds are neither stored nor indexed, as the checks below show.
        assertFalse(lookup.add(new Zone(1), Cuboid.of(new BlockPos(50, 0, 50), 2)));
        assertFalse(lookup.add(ONE, BlockPos.asLong(9, 9, 9), BlockPos.asLong(9, 9, 9)));
        assertSame(bounds, lookup.getBoundsOf(ONE));
        assertEquals(List.of(), lookup.find(new BlockPos(50, 0, 50)).toList());
    }

    @Test
    void everyRemovalClearsEveryChunkOfTheVolume() {
        // The three ways to remove are by value, by predicate (which returns the removed set), and
        // through the iterator while walking the lookup.
        List<Consumer<FastVolumeLookup<Zone>>> removals = List.of(
            lookup -> assertTrue(lookup.remove(new Zone(1))),
            lookup -> assertEquals(Set.of(ONE), lookup.remove(ONE::equals)),
            lookup -> {
                var it = lookup.fastIterator(0);
                while (it.hasNext()) {
                    var entry = it.next();
                    if (entry.getKey().equals(ONE)) lookup.remove(it, entry);
                }
            });
        for (var removal : removals) {
            var lookup = lookup();
            // ONE spans x -20..20 and z -5..5, which covers chunks x -2..1 and z -1..0, the ranges
            // the check loop walks. TWO lies in chunk (0, 0) alone.
            lookup.add(ONE, new BlockPos(-20, 0, -5), new BlockPos(20, 0, 5));
            lookup.add(TWO, new BlockPos(0, 0, 0), new BlockPos(1, 0, 1));
            removal.accept(lookup);
            for (int x = -2; x <= 1; x++)
                for (int z = -1; z <= 0; z++) {
                    var data = lookup.getChunkVolumeData(ChunkPos.pack(x, z));
                    assertTrue(data == null || !data.valuesView().contains(ONE));
                }
            // Chunk (-2, -1) held only ONE, so its chunk data is gone entirely rather than left
            // empty.
            assertNull(lookup.getChunkVolumeData(ChunkPos.pack(-2, -1)));
            assertEquals(Set.of(TWO), lookup.getChunkVolumeData(ChunkPos.pack(0, 0)).valuesView());
            assertEquals(Set.of(TWO), lookup.getMap().keySet());
            // A second removal of the same volume returns false.
            assertFalse(lookup.remove(ONE));
        }
    }

    @Test
    void findsAcrossChunkBordersAndAtNegativeCoordinates() {
        var lookup = lookup();
        // Corner x -17 falls in chunk -2 and corner x 16 in chunk 1, so one volume spans four
        // chunks on x and two on z, all at negative y.
        lookup.add(ONE, new BlockPos(-17, -64, -1), new BlockPos(16, -60, 0));
        for (var pos : List.of(new BlockPos(-17, -64, -1), new BlockPos(-16, -62, 0), new BlockPos(-1, -60, -1), new BlockPos(16, -60, 0)))
            assertEquals(List.of(ONE), lookup.find(pos).toList(), pos.toShortString());
        // Each miss is one block past a face: x -18, y -59, z 1 and z -2.
        for (var pos : List.of(new BlockPos(-18, -64, -1), new BlockPos(16, -59, 0), new BlockPos(0, -62, 1), new BlockPos(0, -62, -2)))
            assertEquals(List.of(), lookup.find(pos).toList(), pos.toShortString());
    }

    @Test
    void positionIdsAreTheBlocksOfTheVolumesHoldingTheBlock() {
        var lookup = lookup();
        lookup.add(ONE, new BlockPos(-1, 5, 0), new BlockPos(0, 5, 0));
        lookup.add(TWO, new BlockPos(4, 5, 0), new BlockPos(4, 6, 0));
        // For a block in ONE, the result is the packed position of every block of ONE, from min to
        // max; the array comparison checks that order.
        assertArrayEquals(new long[] {BlockPos.asLong(-1, 5, 0), BlockPos.asLong(0, 5, 0)}, lookup.getAllPositionIDs(new BlockPos(-1, 5, 0)).toArray());
        assertEquals(Set.of(BlockPos.asLong(4, 5, 0), BlockPos.asLong(4, 6, 0)), Set.copyOf(lookup.getAllPositionIDs(BlockPos.asLong(4, 6, 0)).boxed().toList()));
        // Block (2, 5, 0) is in neither volume, so the stream is empty.
        assertEquals(0, lookup.getAllPositionIDs(new BlockPos(2, 5, 0)).count());
    }

    @Test
    void snapshotFollowsAddsAndRemoves() {
        var lookup = lookup();
        assertEquals(0, lookup.snapshotVolumes(Zone[]::new).length);
        for (int i = 0; i < 5; i++) lookup.add(new Zone(i), Cuboid.of(new BlockPos(i * 40, 0, 0), 1));
        var first = lookup.snapshotVolumes(Zone[]::new);
        assertEquals(5, first.length);
        // The same array instance comes back while the lookup is unchanged, and any add or remove
        // gives a new one.
        assertSame(first, lookup.snapshotVolumes(Zone[]::new));
        lookup.remove(zone -> zone.id() < 2);
        assertEquals(Set.of(new Zone(2), new Zone(3), new Zone(4)), Set.of(lookup.snapshotVolumes(Zone[]::new)));
        lookup.add(new Zone(9), Cuboid.of(new BlockPos(0, 0, 0), 1));
        assertEquals(4, Set.of(lookup.snapshotVolumes(Zone[]::new)).size());
    }

    @Test
    void ofNeedsACodecAndOptionalGivesNullBeforeFirstUse() {
        var level = new ServerLevel();
        // A type with no codec can only have a memory lookup: of and ofOptional throw for it.
        var memoryOnly = new IVolume.Type<Zone>(null, null, false);
        assertThrows(IllegalStateException.class, () -> FastVolumeLookup.of(level, memoryOnly));
        assertThrows(IllegalStateException.class, () -> FastVolumeLookup.ofOptional(level, memoryOnly));
        // Optional getters give null until the first non-optional call creates the lookup.
        assertNull(FastVolumeLookup.memoryOptional(level, memoryOnly));
        var memory = FastVolumeLookup.memory(level, memoryOnly);
        assertSame(memory, FastVolumeLookup.memoryOptional(level, memoryOnly));
        assertNull(FastVolumeLookup.ofOptional(level, ExampleStart.ZONE));
        assertNull(FastVolumeLookup.memoryOptional(level, ExampleStart.ZONE));
        var saved = FastVolumeLookup.of(level, ExampleStart.ZONE);
        assertSame(saved, FastVolumeLookup.ofOptional(level, ExampleStart.ZONE));
        // The saved and memory lookups of one type in one level are separate objects.
        assertFalse(saved == FastVolumeLookup.memory(level, ExampleStart.ZONE));
    }

    @Test
    void foreachHandsOutOneSliceACall() {
        var lookup = lookup();
        for (int i = 0; i < 5; i++) lookup.add(new Zone(i), Cuboid.of(new BlockPos(i * 40, 0, 0), 1));
        for (int call = 0; call < 3; call++) {
            HANDED_OUT.clear();
            // With 3, a pass over the five volumes is spread over three calls, and each call
            // resumes where the last stopped. The expected slices are 2, 1 and 2 volumes, wrapping
            // back to zones 0 and 1.
            lookup.nonCapturingForeach(3, null, (level, it, entry, self) -> HANDED_OUT.add(entry.getKey()));
            assertEquals(List.of(List.of(new Zone(2), new Zone(3)), List.of(new Zone(4)), List.of(new Zone(0), new Zone(1))).get(call), HANDED_OUT);
        }
        // With 1, a single call covers every volume, and self.remove drops the even ids (0, 2, 4)
        // during the walk.
        lookup.nonCapturingForeach(1, null, (level, it, entry, self) -> {
            if (entry.getKey().id() % 2 == 0) self.remove(it, entry);
        });
        assertEquals(Set.of(new Zone(1), new Zone(3)), lookup.getAllVolumes());
        // Zone(0) was the volume at the origin, so find there now comes back empty.
        assertEquals(List.of(), lookup.find(new BlockPos(0, 0, 0)).toList());
        var captured = new ArrayList<Zone>();
        // A lambda that captures a local is rejected before any entry is handed out, so nothing is
        // added to captured.
        assertThrows(IllegalStateException.class, () -> lookup.nonCapturingForeach(1, null, (level, it, entry, self) -> captured.add(entry.getKey())));
        assertEquals(List.of(), captured);
    }
}
