/*
 * Draws the outline of each volume as a debug gizmo, coloured per volume type. Types opt in by
 * registering a colour pair. extract walks the volume registry and skips any type that has no
 * colour or no lookup for the level. For every other type it strokes each cuboid's box, choosing
 * the selected or unselected colour through a predicate supplied by the caller.
 */
package tv.melsatra.volumetrics.debug;

import it.unimi.dsi.fastutil.objects.Reference2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.jetbrains.annotations.Nullable;

import tv.melsatra.volumetrics.VolumetricsAPI;
import tv.melsatra.volumetrics.lookup.FastVolumeLookup;
import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.utils.Cuboid;

public final class VolumeGizmo {
    public record DebugColor(int unselected, int selected) {
        public int color(boolean isSelected) {
            return isSelected ? selected : unselected;
        }
    }

    @FunctionalInterface
    public interface SelectionBoolean {
        boolean isSelected(IVolume.Type<?> type, Cuboid cuboid);
    }

    /**
     * Both values are ARGB, but extract forces full alpha, so the alpha bytes written here never
     * reach the stroke.
     */
    private static final DebugColor DEFAULT = new DebugColor(0xCCAAAAAA, 0xEEFFFFFF);
    /**
     * Keyed by identity, and a type missing from this map is never drawn.
     */
    private static final Reference2ObjectMap<IVolume.Type<?>, @Nullable DebugColor> colorMapping = new Reference2ObjectOpenHashMap<>();

    public static void registerDefault(IVolume.Type<?> value) {
        // putIfAbsent means the first registration for a type wins, so later calls, including
        // register with custom colours, change nothing.
        colorMapping.putIfAbsent(value, DEFAULT);
    }
    public static <THolder extends Holder<IVolume.Type<?>>> void registerDefault(THolder holder) {
        colorMapping.putIfAbsent(holder.value(), DEFAULT);
    }
    public static <THolder extends Holder<IVolume.Type<?>>> void register(THolder holder, int unselected, int selected) {
        colorMapping.putIfAbsent(holder.value(), new DebugColor(unselected, selected));
    }

    /**
     * Default selection predicate: highlight the cuboid if the local player's current block
     * position is contained within its bounds. Callers of {@link #extract} may supply their own
     * predicate instead.
     */
    public static SelectionBoolean DEFAULT_SELECTION = (type, cuboid) -> {
        final var playerPos = Minecraft.getInstance().player.blockPosition();
        return cuboid.contains(playerPos.getX(), playerPos.getY(), playerPos.getZ());
    };

    public static void extract(ExtractLevelRenderStateEvent event, SelectionBoolean selection) {
        for (var type : VolumetricsAPI.REGISTRY) {
            var debugColor = getColor(type);
            if (debugColor == null) continue;
            var lookup = FastVolumeLookup.memoryOptional(event.getLevel(), type);
            if (lookup == null) continue;

            for (var cuboid : lookup.getAllBounds()) {
                var isSelected = selection.isSelected(type, cuboid);
                // ORing in 0xFF000000 makes the stroke opaque, so the default unselected
                // 0xCCAAAAAA is drawn as 0xFFAAAAAA.
                var color = 0xFF000000 | debugColor.color(isSelected);
                Gizmos.cuboid(cuboid.asAABB(), GizmoStyle.stroke(color));
            }
        }
    }

    /**
     * Returns null for a type that was never registered, which is how extract decides to skip it.
     */
    public static @Nullable DebugColor getColor(IVolume.Type<?> key) {
        return colorMapping.get(key);
    }
}
