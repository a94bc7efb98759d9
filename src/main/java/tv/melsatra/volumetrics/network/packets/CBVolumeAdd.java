/*
 * Carries one volume and its cuboid from server to client. On arrival, it records that cuboid in
 * the client's in-memory lookup for the volume's type on the main thread, unless a
 * ClientVolumeEvent.Add listener cancels it.
 */
package tv.melsatra.volumetrics.network.packets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.ApiStatus;

import tv.melsatra.volumetrics.events.ClientVolumeEvent;
import tv.melsatra.volumetrics.lookup.FastVolumeLookup;
import tv.melsatra.volumetrics.network.Packet;
import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.utils.Cuboid;

@ApiStatus.Internal
public record CBVolumeAdd<T extends IVolume>(
    T volume,
    Cuboid cuboid
) implements Packet.ClientBound {
    /**
     * Writes the volume first, then the cuboid; decoding reads them in the same order.
     */
    static final StreamCodec<RegistryFriendlyByteBuf, CBVolumeAdd> STREAM_CODEC = StreamCodec.composite(
        IVolume.STREAM_CODEC, CBVolumeAdd::volume,
        Cuboid.STREAM_CODEC, CBVolumeAdd::cuboid,
        CBVolumeAdd::new
    );

    @Override
    public void handle(Packet.ClientBound.Context context) {
        context.enqueueMainThread(() -> {
            var player = context.player();
            var eventResult = NeoForge.EVENT_BUS.post(new ClientVolumeEvent.Add(volume(), player, cuboid()));
            if (eventResult.isCanceled()) return;
            var level = player.level();
            // memory is used without a null check, unlike memoryOptional in the remove packets.
            // The cast relies on volume().type() being the type of T.
            FastVolumeLookup<T> lookup = FastVolumeLookup.memory(level, (IVolume.Type<T>) volume().type());
            lookup.add(volume(), cuboid());
        });
    }
}
