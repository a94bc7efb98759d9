// Stand-in for NeoForge's PacketDistributor: each send encodes the payload with its registered codec, decodes it on the receiving side and runs that side's handler there.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@SuppressWarnings("unchecked")
public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(payload, player.client, RegisterClientPayloadHandlersEvent.HANDLERS);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        ServerLevel.LEVELS.forEach(level -> sendToPlayersInDimension(level, payload));
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        List.copyOf(level.players()).forEach(player -> sendToPlayer(player, payload));
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos pos, CustomPacketPayload payload) {
        List.copyOf(level.players()).stream().filter(player -> player.trackedChunks.contains(pos.pack())).forEach(player -> sendToPlayer(player, payload));
    }

    /** The receiving side's handler is its own one if it registered one, else the common one. */
    public static void deliver(CustomPacketPayload payload, Player receiver, Map<Identifier, IPayloadHandler<?>> sideHandlers) {
        Identifier id = payload.type().id();
        PayloadRegistrar.Payload registered = PayloadRegistrar.PAYLOADS.get(id);
        if (registered == null) throw new IllegalStateException("Unknown payload " + id);
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registered.codec()).encode(buf, payload);
        Object received = registered.codec().decode(buf);
        var handler = (IPayloadHandler<Object>) sideHandlers.getOrDefault(id, registered.handler());
        handler.handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread and returns nothing. NeoForge's
            // enqueueWork schedules it on the main thread and returns a CompletableFuture.
            task.run();
        }

        /** A packet that a server player receives came from its client. */
        @Override
        public PacketFlow flow() {
            return player instanceof ServerPlayer ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
        }
    }

    private PacketDistributor() {
    }
}
