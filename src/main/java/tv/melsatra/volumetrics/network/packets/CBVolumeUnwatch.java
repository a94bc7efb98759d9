/*
 * Sent when a player stops watching a chunk. On the main thread it posts ClientVolumeEvent.Unwatch
 * and, unless cancelled, makes the client forget the volume.
 */
package tv.melsatra.volumetrics.network.packets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.ApiStatus;

import tv.melsatra.volumetrics.events.ClientVolumeEvent;
import tv.melsatra.volumetrics.lookup.FastVolumeLookup;
import tv.melsatra.volumetrics.network.Packet;
import tv.melsatra.volumetrics.registry.IVolume;

@ApiStatus.Internal
public record CBVolumeUnwatch<T extends IVolume>(
    T volume,
    ChunkPos chunkPos
) implements Packet.ClientBound {
    /**
     * Encodes the volume, then the chunk position.
     */
    static final StreamCodec<RegistryFriendlyByteBuf, CBVolumeUnwatch> STREAM_CODEC = StreamCodec.composite(
        IVolume.STREAM_CODEC, CBVolumeUnwatch::volume,
        ChunkPos.STREAM_CODEC, CBVolumeUnwatch::chunkPos,
        CBVolumeUnwatch::new
    );

    @Override
    public void handle(Packet.ClientBound.Context context) {
        context.enqueueMainThread(() -> {
            var player = context.player();
            var result = NeoForge.EVENT_BUS.post(new ClientVolumeEvent.Unwatch(volume(), player, chunkPos()));
            if (result.isCanceled()) return;
            var level = player.level();
            // chunkPos reaches only the event; the removal below matches by volume alone, so it is
            // not limited to that chunk.
            FastVolumeLookup<T> lookup = FastVolumeLookup.memoryOptional(level, (IVolume.Type<T>) volume().type());
            // A level with no lookup for this type has nothing to remove.
            if (lookup == null) return;
            lookup.remove(volume()::equals);
        });
    }
}
