/*
 * Checks how a level saves its lookups and loads them into a fresh level: volumes, bounds and the
 * batch index come back and memory lookups do not, bad entries are logged and skipped, and a
 * lookup left empty is not written. Each test saves or builds the plain maps and lists that
 * JavaOps uses and loads them through the reload helper.
 */
package tv.melsatra.volumetrics.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.JavaOps;

import example.ExampleStart;
import example.ExampleStart.Zone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tv.melsatra.volumetrics.utils.Cuboid;

/** Job 6: the level's lookups saved with it and loaded into a fresh one. */
class SaveLoadTest {
    @BeforeAll
    static void load() throws ReflectiveOperationException {
        ExampleStart.load(Dist.DEDICATED_SERVER);
    }

    /**
     * Each reload starts from a fresh level, so only the saved object can supply its lookups.
     */
    private static ServerLevel reload(Object saved) {
        var level = new ServerLevel();
        level.load(JavaOps.INSTANCE, saved);
        return level;
    }

    @Test
    void savesAndLoadsVolumesBoundsAndBatchIndex() {
        var level = new ServerLevel();
        var lookup = FastVolumeLookup.of(level, ExampleStart.ZONE);
        lookup.add(new Zone(1), new BlockPos(-20, -5, 3), new BlockPos(4, 80, 40));
        lookup.add(new Zone(2), Cuboid.of(new BlockPos(100, 64, -100), 2));
        // The memory lookup holds Zone(3), which the reloaded level must not have.
        FastVolumeLookup.memory(level, ExampleStart.ZONE).add(new Zone(3), Cuboid.of(new BlockPos(0, 0, 0), 1));
        // The batch index is read twice before saving; the third read, after reloading, gives 3,
        // which shows the index is saved with the lookup.
        lookup.getBatchIndex(5);
        lookup.getBatchIndex(5);

        var reloaded = reload(level.save(JavaOps.INSTANCE));
        var loaded = FastVolumeLookup.ofOptional(reloaded, ExampleStart.ZONE);
        assertEquals(Map.copyOf(lookup.getMap()), Map.copyOf(loaded.getMap()));
        assertEquals(List.of(new Zone(2)), loaded.find(new BlockPos(101, 63, -98)).toList());
        assertEquals(3, loaded.getBatchIndex(5));
        assertNull(FastVolumeLookup.memoryOptional(reloaded, ExampleStart.ZONE));
    }

    @Test
    void dropsABadEntryAndLoadsTheRest() {
        // Each saved entry is a pair: the volume map with its "volumetrics:type" id, then a bounds
        // map of packed min and max block positions.
        var good = List.of(Map.of("volumetrics:type", "example:zone", "id", 1L), Map.of("min_block_pos", 0L, "max_block_pos", BlockPos.asLong(1, 1, 1)));
        var unknownType = List.of(Map.of("volumetrics:type", "example:nope", "id", 2L), Map.of("min_block_pos", 0L, "max_block_pos", 0L));
        var noBounds = List.of(Map.of("volumetrics:type", "example:zone", "id", 3L), Map.of("min_block_pos", 0L));
        // This whole lookup lacks batch_index, so Zone(4) is lost with it even though its entry is
        // valid.
        var noBatchIndex = Map.of("values", List.of(List.of(Map.of("volumetrics:type", "example:zone", "id", 4L), good.get(1))));
        // The level's save holds the attachment id with a "lookups" list, and each lookup has
        // "values" and "batch_index".
        var saved = Map.of("volumetrics:fast_volume_lookup", Map.of("lookups", List.of(
            Map.of("values", List.of(unknownType, good, noBounds), "batch_index", 0), noBatchIndex)));

        var log = new ByteArrayOutputStream();
        var err = System.err;
        // Errors from the load go into a buffer for the checks below, and the original stream is
        // put back in finally.
        System.setErr(new PrintStream(log, true));
        ServerLevel reloaded;
        try {
            reloaded = reload(saved);
        } finally {
            System.setErr(err);
        }
        // Out of both lookups, only Zone(1) survives: the unknown type, the missing max corner and
        // the lookup without batch_index are each dropped.
        assertEquals(Set.of(new Zone(1)), FastVolumeLookup.of(reloaded, ExampleStart.ZONE).getAllVolumes());
        assertTrue(log.toString().contains("Tried to load invalid volume: '") && log.toString().contains("example:nope") && log.toString().contains("No key max_block_pos"), log.toString());
        assertTrue(log.toString().contains("Tried to load invalid fast volume attachment: '") && log.toString().contains("No key batch_index"), log.toString());
    }

    @Test
    void anEmptyLookupIsNotKept() {
        var level = new ServerLevel();
        var zone = new Zone(1);
        FastVolumeLookup.of(level, ExampleStart.ZONE).add(zone, Cuboid.of(new BlockPos(0, 0, 0), 1));
        // Removing the only volume leaves an empty lookup, which the save leaves out, so the
        // reloaded level has none.
        FastVolumeLookup.of(level, ExampleStart.ZONE).remove(zone);
        assertNull(FastVolumeLookup.ofOptional(reload(level.save(JavaOps.INSTANCE)), ExampleStart.ZONE));
    }
}
