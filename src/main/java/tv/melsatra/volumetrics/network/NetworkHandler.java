/*
 * Maps each registered packet class to a channel id and codec, registers those with NeoForge, and
 * sends and receives packets through them. Builder.register collects the class-to-type map that
 * build hands to the handler. To send, send and broadcast look up a packet's type by its runtime
 * class and wrap it in a PacketWrapper so NeoForge can encode it. On arrival, the codec rebuilds
 * the wrapper, and the registered handler unwraps it and calls the packet's handle with a Context
 * exposing the handler, the NeoForge context and the player. Channels exist only once the setup
 * methods have been given NeoForge's payload registration events.
 */
package tv.melsatra.volumetrics.network;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class NetworkHandler {
    private final String namespace;
    private final String version;
    /**
     * Keyed by exact class identity; filled by Builder and shared with it rather than copied.
     */
    private final Map<Class<? extends Packet>, PacketType<?>> packetTypes;

    private NetworkHandler(String namespace, String version, Map<Class<? extends Packet>, PacketType<?>> packetTypes) {
        this.namespace = namespace;
        this.version = version;
        this.packetTypes = packetTypes;
    }

    /**
     * The lookup uses the packet's exact runtime class, so that class must have been passed to
     * Builder.register. The unchecked cast holds because register stores a PacketType<T> under
     * Class<T>.
     */
    private <T extends Packet> PacketWrapper<T> wrap(T packet) {
        var packetType = (PacketType<T>) packetTypes.get(packet.getClass());
        return new PacketWrapper<>(packetType, packet);
    }

    /**
     * optional() marks these payloads as not required, so a peer without them can still connect.
     */
    public void otherSideOptional(RegisterPayloadHandlersEvent event) {
        setup(event, true);
    }

    /**
     * Without optional(), both sides need these payloads under the same version for the connection
     * to proceed.
     */
    public void otherSideRequired(RegisterPayloadHandlersEvent event) {
        setup(event, false);
    }

    /**
     * Registers a client handler for every type. It checks no packet flow, so any packet
     * implementing ClientBound is handled as client-bound here.
     */
    public void setupClient(RegisterClientPayloadHandlersEvent event) {
        for (var entry : packetTypes.entrySet()) {
            var type = entry.getValue();
            event.register(
                type.payloadType,
                (packetWrapper, context) -> {
                    if (packetWrapper.packet instanceof Packet.ClientBound clientBound)
                        clientBound.handle(new Context.Client(this, context));
                    else if (packetWrapper.packet instanceof Packet.ServerBound serverBound)
                        serverBound.handle(new Context.Server(this, context));
                }
            );
        }
    }

    /**
     * Every type is registered in both directions. Which handler runs is decided per packet by its
     * interface, and a client-bound packet is only handled when it came from the server.
     */
    private void setup(RegisterPayloadHandlersEvent event, boolean isOtherSideOptional) {
        // All payloads share this namespace and version string.
        var registrar = event.registrar(namespace).versioned(version);
        var finalRegistrar = isOtherSideOptional ? registrar.optional() : registrar;
        for (var entry : packetTypes.entrySet()) {
            // The cast holds because the codec and payload type were built for the class stored
            // under this key.
            var type = (PacketType<Packet>) entry.getValue();
            // playBidirectional registers one codec for both directions, so each type can travel
            // either way.
            finalRegistrar.playBidirectional(type.payloadType, type.streamCodec, (packetWrapper, context) -> {
                if (packetWrapper.packet instanceof Packet.ClientBound clientBound && context.flow() == PacketFlow.CLIENTBOUND)
                    clientBound.handle(new Context.Client(this, context));
                else if (packetWrapper.packet instanceof Packet.ServerBound serverBound)
                    serverBound.handle(new Context.Server(this, context));
            });
        }
    }

    public void send(Packet.ServerBound packet) {
        // ClientPacketDistributor sends from the client to its connected server, so call this only
        // on the client.
        ClientPacketDistributor.sendToServer(wrap(packet));
    }

    public void send(Player player, Packet.ClientBound packet) {
        // Only a ServerPlayer has a connection to send to; a client-side Player makes this throw.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, wrap(packet));
            return;
        }
        throw new IllegalArgumentException("The player must be a ServerPlayer.");
    }

    public void broadcast(Packet.ClientBound packet) {
        // Reaches every connected player in every dimension.
        PacketDistributor.sendToAllPlayers(wrap(packet));
    }

    public void broadcast(Level level, Packet.ClientBound packet) {
        // Limits delivery to players in this one dimension; a client level throws.
        if (level instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel, wrap(packet));
            return;
        }
        throw new IllegalArgumentException("The level must be a ServerLevel.");
    }

    /**
     * Unlike the earlier overloads, a non-server level is ignored without throwing, and nothing is
     * sent when the chunk is not loaded.
     */
    public void broadcast(Level level, ChunkPos pos, Packet.ClientBound packet) {
        if (level instanceof ServerLevel serverLevel) {
            // getWorldPosition gives a block inside this chunk, so the load check tests the chunk
            // itself.
            if (!level.isLoaded(pos.getWorldPosition())) return;
            PacketDistributor.sendToPlayersTrackingChunk(serverLevel, pos, wrap(packet));
        }
    }

    /**
     * Example: BlockPos (35, 64, -1) lies in ChunkPos (2, -1), so players tracking that chunk
     * receive the packet. Nothing is sent if that block is unloaded or the level is not a
     * ServerLevel.
     */
    public void broadcast(Level level, BlockPos pos, Packet.ClientBound packet) {
        if (level instanceof ServerLevel serverLevel) {
            if (!level.isLoaded(pos)) return;
            PacketDistributor.sendToPlayersTrackingChunk(serverLevel, ChunkPos.containing(pos), wrap(packet));
        }
    }

    public static Builder builder(String namespace, String version) {
        return new Builder(namespace, version);
    }

    /**
     * The payload NeoForge actually carries. type() returns the registered payload type, which
     * selects the codec used to encode it.
     */
    private record PacketWrapper<T extends Packet>(PacketType<?> packetType, T packet) implements CustomPacketPayload {
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return packetType.payloadType;
        }
    }

    /**
     * Per-class channel data: the id, the payload type built from it, and a codec lifted from the
     * packet's own codec to work on wrappers.
     */
    private static final class PacketType<T extends Packet> {
        public final Identifier id;
        public final StreamCodec<? super RegistryFriendlyByteBuf, PacketWrapper<T>> streamCodec;
        public final CustomPacketPayload.Type<PacketWrapper<T>> payloadType;

        public PacketType(Identifier id, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.id = id;
            this.payloadType = new CustomPacketPayload.Type<>(id);
            // Decoding wraps the decoded packet with this type; encoding unwraps it and writes
            // only the packet, so the wrapper adds nothing to the bytes.
            this.streamCodec = streamCodec.map(this::makeWrapper, PacketWrapper::packet);
        }

        private PacketWrapper<T> makeWrapper(T p) {
            return new PacketWrapper<>(this, p);
        }
    }

    /**
     * Sealed to its two nested kinds, Client and Server, which differ only in the player type they
     * return.
     */
    private sealed static abstract class Context implements Packet.Context {
        protected final NetworkHandler networkHandler;
        protected final IPayloadContext source;

        private Context(NetworkHandler networkHandler, IPayloadContext source) {
            this.networkHandler = networkHandler;
            this.source = source;
        }

        @Override
        public NetworkHandler networkHandler() {
            return networkHandler;
        }

        @Override
        public IPayloadContext source() {
            return source;
        }

        @Override
        public void enqueueMainThread(Runnable runnable) {
            // enqueueWork runs the task on the receiving side's main thread; the packet handlers
            // go through it before touching level state.
            source.enqueueWork(runnable);
        }

        private static final class Client extends Context implements Packet.ClientBound.Context {

            private Client(NetworkHandler networkHandler, IPayloadContext source) {
                super(networkHandler, source);
            }

            @Override
            public Player player() {
                return source.player();
            }
        }

        private static final class Server extends Context implements Packet.ServerBound.Context {

            private Server(NetworkHandler networkHandler, IPayloadContext source) {
                super(networkHandler, source);
            }

            @Override
            public ServerPlayer player() {
                // The cast assumes the packet was received on the server, where the context player
                // is a ServerPlayer.
                return (ServerPlayer) source.player();
            }
        }
    }

    public static final class Builder {
        /**
         * IdentityHashMap compares Class objects by reference; registering a class again replaces
         * its earlier type.
         */
        private final Map<Class<? extends Packet>, PacketType<?>> packetTypes = new IdentityHashMap<>();
        private final String namespace;
        private final String version;

        public Builder(String namespace, String version) {
            this.namespace = namespace;
            this.version = version;
        }

        public <T extends Packet> Builder register(String name, Class<T> packet, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            // The id joins namespace and name, e.g. volumetrics and volume_add give
            // volumetrics:volume_add.
            packetTypes.put(packet, new PacketType<>(Identifier.fromNamespaceAndPath(namespace, name), streamCodec));
            return this;
        }

        public NetworkHandler build() {
            // The map is passed as is, so later register calls on this builder also change the
            // built handler.
            return new NetworkHandler(namespace, version, packetTypes);
        }
    }
}
