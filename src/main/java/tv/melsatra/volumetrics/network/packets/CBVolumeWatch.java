/*
 * Sent when a player starts watching a chunk, it gives the client one volume with its cuboid and
 * that chunk. After ClientVolumeEvent.Watch, unless cancelled, the cuboid is added on the main
 * thread to the in-memory lookup of the volume's type, which is used without a null check.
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
import tv.melsatra.volumetrics.utils.Cuboid;

@ApiStatus.Internal
public record CBVolumeWatch<T extends IVolume>(
    T volume,
    Cuboid cuboid,
    ChunkPos chunkPos
) implements Packet.ClientBound {
    /**
     * Field order on the wire is volume, cuboid, chunk position, matching the constructor's
     * parameters.
     */
    static final StreamCodec<RegistryFriendlyByteBuf, CBVolumeWatch> STREAM_CODEC = StreamCodec.composite(
        IVolume.STREAM_CODEC, CBVolumeWatch::volume,
        Cuboid.STREAM_CODEC, CBVolumeWatch::cuboid,
        ChunkPos.STREAM_CODEC, CBVolumeWatch::chunkPos,
        CBVolumeWatch::new
    );

    @Override
    public void handle(Packet.ClientBound.Context context) {
        context.enqueueMainThread(() -> {
            var player = context.player();
            var eventResult = NeoForge.EVENT_BUS.post(new ClientVolumeEvent.Watch(volume(), player, cuboid(), chunkPos()));
            if (eventResult.isCanceled()) return;
            var level = player.level();
            FastVolumeLookup<T> lookup = FastVolumeLookup.memory(level, (IVolume.Type<T>) volume().type());
            // Adds by the cuboid's min and max corners; chunkPos is used only by the event.
            lookup.add(volume(), cuboid().min(), cuboid().max());
        });
    }
}
