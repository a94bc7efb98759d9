/*
 * Keeps clients' view of auto-synced volumes in step with the chunks they watch. At common setup
 * it collects the registry's types whose autoSync is set. When a player starts watching a chunk,
 * it sends a CBVolumeWatch for each volume stored there. When the player stops, it sends
 * CBVolumeUnwatch for the volumes picked by which side of the chunk the player is on. It also
 * builds the handler that registers the four client-bound packet types.
 */
package tv.melsatra.volumetrics.network.packets;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

import org.jetbrains.annotations.ApiStatus;

import tv.melsatra.volumetrics.Volumetrics;
import tv.melsatra.volumetrics.VolumetricsAPI;
import tv.melsatra.volumetrics.lookup.FastVolumeLookup;
import tv.melsatra.volumetrics.network.NetworkHandler;
import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.utils.BlockPosUtils;
import tv.melsatra.volumetrics.utils.Cuboid;

@Mod("volumetrics")
public final class VolumetricsNetworking {
    /**
     * Empty until common setup runs, so watch and unwatch send nothing before then. Both List.of
     * and Stream.toList give unmodifiable lists.
     */
    private static List<IVolume.Type<?>> autoSyncView = List.of();

    public static List<IVolume.Type<?>> getAutoSyncTypes() {
        return autoSyncView;
    }

    @ApiStatus.Internal
    public static NetworkHandler buildNetworkHandler() {
        return NetworkHandler.builder("volumetrics", "1.0.0")
            .register("volume_add", CBVolumeAdd.class, CBVolumeAdd.STREAM_CODEC)
            .register("volume_remove", CBVolumeRemove.class, CBVolumeRemove.STREAM_CODEC)
            .register("volume_watch", CBVolumeWatch.class, CBVolumeWatch.STREAM_CODEC)
            .register("volume_unwatch", CBVolumeUnwatch.class, CBVolumeUnwatch.STREAM_CODEC)
            .build();
    }

    public VolumetricsNetworking(IEventBus eventBus) {
        // Common setup fires on the mod bus passed in; the chunk watch events fire on
        // NeoForge.EVENT_BUS.
        eventBus.addListener(EventPriority.HIGH, VolumetricsNetworking::aggregateSyncableTypes);

        NeoForge.EVENT_BUS.addListener(VolumetricsNetworking::watch);
        NeoForge.EVENT_BUS.addListener(VolumetricsNetworking::unwatch);
    }

    private static void aggregateSyncableTypes(FMLCommonSetupEvent event) {
        autoSyncView = VolumetricsAPI.REGISTRY.stream()
            .filter(IVolume.Type::autoSync)
            .toList();
    }

    private static void watch(ChunkWatchEvent.Watch event) {
        var autoSyncTypes = getAutoSyncTypes();
        // With no auto-synced types, no lookup is touched.
        if (autoSyncTypes.isEmpty()) return;
        var chunkPos = event.getPos();
        var player = event.getPlayer();
        var level = event.getLevel();
        // Lookups index chunk data by the packed long form of the position.
        var chunkId = chunkPos.pack();
        for (IVolume.Type<?> type : autoSyncTypes) {
            FastVolumeLookup<? extends IVolume> lookup;
            // A null codec selects the memory lookup, otherwise ofOptional is used; a null result
            // skips the type.
            if (type.codec() == null) {
                lookup = FastVolumeLookup.memoryOptional(level, type);
            } else {
                lookup = FastVolumeLookup.ofOptional(level, type);
            }
            if (lookup == null) continue;
            var volumes = lookup.getChunkVolumeData(chunkId);
            // No data stored for this chunk, so there is nothing to send for this type.
            if (volumes == null) continue;
            for (var entry : volumes.getMapView().entrySet()) {
                // One packet per volume, carrying its full cuboid and the watched chunk.
                Volumetrics.NETWORK.send(player, new CBVolumeWatch(entry.getKey(), entry.getValue(), chunkPos));
            }
        }
    }

    private static void unwatch(ChunkWatchEvent.UnWatch event) {
        var autoSyncTypes = getAutoSyncTypes();
        if (autoSyncTypes.isEmpty()) return;
        var chunkPos = event.getPos();
        var player = event.getPlayer();
        var level = event.getLevel();
        var chunkId = chunkPos.pack();
        // Computed once per event, since it depends only on the player and the chunk.
        var isPositiveSide = BlockPosUtils.sideOfChunk(player, chunkId);
        // The axis that sideOfChunk compares along.
        var alongX = Mth.abs(player.chunkPosition().x() - chunkPos.x()) > Mth.abs(player.chunkPosition().z() - chunkPos.z());
        for (IVolume.Type<?> type : autoSyncTypes) {
            FastVolumeLookup<? extends IVolume> lookup;
            if (type.codec() == null) {
                lookup = FastVolumeLookup.memoryOptional(level, type);
            } else {
                lookup = FastVolumeLookup.ofOptional(level, type);
            }
            if (lookup == null) continue;
            var volumes = lookup.getChunkVolumeData(chunkId);
            if (volumes == null) continue;
            for (var entry : volumes.getMapView().entrySet()) {
                IVolume volume = entry.getKey();
                Cuboid original = entry.getValue();
                // Chunk positions derived from the cuboid's corners, compared with the unwatched
                // chunk on the chosen axis.
                var min = ChunkPos.unpack(BlockPosUtils.toChunkPos(original.min()));
                var max = ChunkPos.unpack(BlockPosUtils.toChunkPos(original.max()));
                // Positive side: send when the chunk is at or above the max corner's chunk on that
                // axis. Otherwise: send when it is at or below the min corner's chunk.
                if (isPositiveSide) {
                    // Example along X with corners in chunk x 0 and 2: on the positive side, chunk
                    // x 2 or 3 gets an unwatch but chunk x 1 does not; on the other side, only
                    // chunk x 0 or below does.
                    if (alongX ? chunkPos.x() >= max.x() : chunkPos.z() >= max.z()) {
                        Volumetrics.NETWORK.send(player, new CBVolumeUnwatch<>(volume, chunkPos));
                    }
                } else {
                    if (alongX ? chunkPos.x() <= min.x() : chunkPos.z() <= min.z()) {
                        Volumetrics.NETWORK.send(player, new CBVolumeUnwatch<>(volume, chunkPos));
                    }
                }
            }
        }
    }

    private VolumetricsNetworking() {
    }
}
