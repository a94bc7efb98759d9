/*
 * Tells the client to drop a volume. On the main thread it posts ClientVolumeEvent.Remove and,
 * unless cancelled, removes every entry equal to the volume from the in-memory lookup of its type.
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

@ApiStatus.Internal
public record CBVolumeRemove<T extends IVolume>(
    T volume
) implements Packet.ClientBound {
    static final StreamCodec<RegistryFriendlyByteBuf, CBVolumeRemove> STREAM_CODEC = StreamCodec.composite(
        IVolume.STREAM_CODEC, CBVolumeRemove::volume,
        CBVolumeRemove::new
    );

    @Override
    public void handle(Packet.ClientBound.Context context) {
        context.enqueueMainThread(() -> {
            var player = context.player();
            var result = NeoForge.EVENT_BUS.post(new ClientVolumeEvent.Remove(volume(), player));
            if (result.isCanceled()) return;
            var level = player.level();
            // memoryOptional returns null when the level has no lookup for this type, and then
            // there is nothing to remove.
            FastVolumeLookup<T> lookup = FastVolumeLookup.memoryOptional(level, (IVolume.Type<T>) volume().type());
            if (lookup == null) return;
            // Matching uses equals, so any entry equal to the received copy is removed.
            lookup.remove(volume()::equals);
        });
    }
}
