/*
 * Cancellable client-side events about volumes as seen by a player: a volume added with its
 * cuboid, a volume removed, or a volume starting or stopping being watched in a chunk. Each event
 * carries the volume and the player. The subclasses add the cuboid, the chunk position, or both.
 * Constructors are marked internal, so add-ons are meant to receive these events rather than build
 * them.
 */
package tv.melsatra.volumetrics.events;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.ApiStatus;

import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.utils.Cuboid;

/**
 * Because the class is sealed to the four nested kinds, code that takes the base type can switch
 * over them exhaustively.
 */
public abstract sealed class ClientVolumeEvent extends Event implements ICancellableEvent permits ClientVolumeEvent.Add, ClientVolumeEvent.Remove, ClientVolumeEvent.Watch, ClientVolumeEvent.Unwatch {
    public final IVolume volume;
    public final Player player;

    public ClientVolumeEvent(IVolume volume, Player player) {
        this.volume = volume;
        this.player = player;
    }

    public static final class Add extends ClientVolumeEvent implements ICancellableEvent {
        public final Cuboid cuboid;

        @ApiStatus.Internal
        public Add(IVolume volume, Player player, Cuboid cuboid) {
            super(volume, player);
            this.cuboid = cuboid;
        }
    }

    public static final class Remove extends ClientVolumeEvent implements ICancellableEvent {
        @ApiStatus.Internal
        public Remove(IVolume volume, Player player) {
            super(volume, player);
        }
    }

    public static final class Watch extends ClientVolumeEvent implements ICancellableEvent {
        public final Cuboid cuboid;
        public final ChunkPos chunkPos;

        /**
         * Watch pairs the volume's bounds with the chunk being watched, while Unwatch carries only
         * the chunk.
         */
        @ApiStatus.Internal
        public Watch(IVolume volume, Player player, Cuboid cuboid, ChunkPos chunkPos) {
            super(volume, player);
            this.cuboid = cuboid;
            this.chunkPos = chunkPos;
        }
    }

    public static final class Unwatch extends ClientVolumeEvent implements ICancellableEvent {
        public final ChunkPos chunkPos;

        @ApiStatus.Internal
        public Unwatch(IVolume volume, Player player, ChunkPos chunkPos) {
            super(volume, player);
            this.chunkPos = chunkPos;
        }
    }
}
