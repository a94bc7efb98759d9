/*
 * Checks the debug outlines drawn for client volumes: the F3 toggle is flipped on for one frame
 * and off again, and the gizmos collected from the frame are compared with the expected boxes and
 * colours. Setup loads the client with TestAddOn, places the client player inside one ZONE volume,
 * and adds a second ZONE volume away from it, all in the memory lookups of one shared Level.
 */
package tv.melsatra.volumetrics.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import example.ExampleStart;
import example.ExampleStart.Zone;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tv.melsatra.volumetrics.TestAddOn;
import tv.melsatra.volumetrics.VolumetricsAPI;
import tv.melsatra.volumetrics.lookup.FastVolumeLookup;
import tv.melsatra.volumetrics.utils.Cuboid;

/** Job 10: client volumes outlined while the F3 toggle is on. */
class GizmoTest {
    /**
     * The player stands at (1, 2, 1), inside this 0..2 cube, which decides which of a type's two
     * colours it gets.
     */
    private static final Cuboid INSIDE = Cuboid.of(new BlockPos(0, 0, 0), new BlockPos(2, 2, 2));
    private static final Cuboid OUTSIDE = Cuboid.of(new BlockPos(10, 0, 0), 1);
    private static final Level LEVEL = new Level();

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        ExampleStart.load(Dist.CLIENT, TestAddOn.ADDON);
        // A bare Player on LEVEL is the current client player, so frames read this level's
        // volumes.
        Minecraft.getInstance().player = new Player(LEVEL);
        Minecraft.getInstance().player.moveTo(new BlockPos(1, 2, 1));
        FastVolumeLookup.memory(LEVEL, ExampleStart.ZONE).add(new Zone(1), INSIDE);
        FastVolumeLookup.memory(LEVEL, ExampleStart.ZONE).add(new Zone(2), OUTSIDE);
    }

    /**
     * The toggle is turned off in finally, so a failed frame cannot leave outlines on for the next
     * test; the result is a set because outline order is not checked.
     */
    private static Set<Gizmos.Cuboid> frameWithToggleOn() {
        Minecraft.getInstance().debugEntries.toggleStatus(VolumetricsAPI.DebugToggle);
        try {
            return Set.copyOf(ExampleStart.frame(LEVEL));
        } finally {
            Minecraft.getInstance().debugEntries.toggleStatus(VolumetricsAPI.DebugToggle);
        }
    }

    /**
     * An expected outline is the cuboid's box drawn as a stroke of the given colour.
     */
    private static Gizmos.Cuboid outline(Cuboid cuboid, int color) {
        return new Gizmos.Cuboid(cuboid.asAABB(), GizmoStyle.stroke(color));
    }

    @Test
    void outlinesClientVolumesOnlyWhileTheToggleIsOn() {
        assertEquals(List.of(), ExampleStart.frame(LEVEL));
        // ZONE's default colours come from load's setup listener: white for the volume holding the
        // player and grey for the other.
        assertEquals(Set.of(outline(INSIDE, 0xFFFFFFFF), outline(OUTSIDE, 0xFFAAAAAA)), frameWithToggleOn());
        assertEquals(List.of(), ExampleStart.frame(LEVEL));
    }

    @Test
    void theFirstColourWinsAndATypeWithoutOneIsNotDrawn() {
        // ZONE already got its default colour at setup, so 0x12345678 is ignored.
        VolumeGizmo.register(ExampleStart.ZONE, 0x12345678, 0x12345678);
        VolumeGizmo.register(TestAddOn.PAIR, 0x00000011, 0x00000022);
        // PAIR was registered just above, so this default is ignored as well.
        VolumeGizmo.registerDefault(TestAddOn.PAIR);
        var other = Cuboid.of(new BlockPos(0, 0, 20), 0);
        FastVolumeLookup.memory(LEVEL, TestAddOn.PAIR).add(new Zone(3), INSIDE);
        FastVolumeLookup.memory(LEVEL, TestAddOn.PAIR).add(new Zone(4), other);
        FastVolumeLookup.memory(LEVEL, TestAddOn.DEFAULT).add(new Zone(5), other);
        // PAIR's second colour (0x22) goes to the volume holding the player and its first (0x11)
        // to the other, both with the alpha byte raised to FF. Zone(5) has no outline because
        // DEFAULT never got a colour.
        assertEquals(Set.of(outline(INSIDE, 0xFFFFFFFF), outline(OUTSIDE, 0xFFAAAAAA), outline(INSIDE, 0xFF000022), outline(other, 0xFF000011)), frameWithToggleOn());
    }
}
