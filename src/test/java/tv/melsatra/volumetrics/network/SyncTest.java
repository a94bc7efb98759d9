/*
 * Loads the client with TestAddOn and checks syncing between server and client levels: broadcasts
 * reach the players that track the chunk of a given position, removals reach both clients,
 * watching and unwatching send and drop volumes, and a cancelled client add or a type without a
 * stream codec changes nothing. The last test builds a NetworkHandler for the add-on's own packets
 * and checks each send and broadcast target by who received a Note. RECEIVED and cancelAdds are
 * static, shared between the packet records, the game-bus listener and the tests.
 */
package tv.melsatra.volumetrics.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleStart;
import example.ExampleStart.Zone;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tv.melsatra.volumetrics.TestAddOn;
import tv.melsatra.volumetrics.Volumetrics;
import tv.melsatra.volumetrics.events.ClientVolumeEvent;
import tv.melsatra.volumetrics.lookup.FastVolumeLookup;
import tv.melsatra.volumetrics.network.packets.CBVolumeRemove;
import tv.melsatra.volumetrics.utils.Cuboid;

/** Jobs 7 to 9: volumes synced to clients, and the packet channel for callers. */
class SyncTest {
    private static final List<Player> RECEIVED = new ArrayList<>();
    private static boolean cancelAdds;

    /**
     * Server-bound; it records the sending player only for value 7, so other pings leave RECEIVED
     * unchanged.
     */
    record Ping(long value) implements Packet.ServerBound {
        static final StreamCodec<ByteBuf, Ping> CODEC = StreamCodec.composite(ByteBufCodecs.LONG, Ping::value, Ping::new);

        @Override
        public void handle(Context context) {
            if (value == 7) RECEIVED.add(context.player());
        }
    }

    /**
     * Client-bound; it records the receiving client player from a task queued to the main thread.
     */
    record Note(long value) implements Packet.ClientBound {
        static final StreamCodec<ByteBuf, Note> CODEC = StreamCodec.composite(ByteBufCodecs.LONG, Note::value, Note::new);

        @Override
        public void handle(Context context) {
            context.enqueueMainThread(() -> RECEIVED.add(context.player()));
        }
    }

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        ExampleStart.load(Dist.CLIENT, TestAddOn.ADDON);
        // Registered once on the game bus; it cancels every client add while cancelAdds is set.
        NeoForge.EVENT_BUS.addListener(ClientVolumeEvent.Add.class, event -> event.setCanceled(cancelAdds));
    }

    /**
     * Reads the client copy of ZONE volumes, giving an empty map when no volume ever reached that
     * client level.
     */
    private static Map<Zone, Cuboid> client(ServerPlayer player) {
        var lookup = FastVolumeLookup.memoryOptional(player.client.level(), ExampleStart.ZONE);
        return lookup == null ? Map.of() : Map.copyOf(lookup.getMap());
    }

    @Test
    void broadcastsReachThePlayersTrackingTheChunkThenTheDimension() {
        var level = new ServerLevel();
        var near = ExampleStart.join(level, new BlockPos(0, 64, 0));
        var far = ExampleStart.join(level, new BlockPos(500, 64, 500));
        ExampleStart.watch(near, new ChunkPos(0, 0));
        // Block (500, 64, 500) is in chunk (31, 31), so far tracks only the chunk around itself.
        ExampleStart.watch(far, new ChunkPos(31, 31));
        var lookup = FastVolumeLookup.of(level, ExampleStart.ZONE);
        var zone = new Zone(1);
        var bounds = Cuboid.of(new BlockPos(3, 64, 3), 1);
        lookup.add(zone, bounds);
        // The position bounds.min() lies in chunk (0, 0), so only near, which tracks it, receives
        // the volume.
        lookup.broadcastAdd(level, bounds.min(), zone, bounds);
        assertEquals(Map.of(zone, bounds), client(near));
        assertEquals(Map.of(), client(far));

        // The same volume sent from a position in far's chunk now reaches far.
        lookup.broadcastAdd(level, BlockPos.asLong(500, 64, 500), zone, bounds);
        assertEquals(Map.of(zone, bounds), client(far));
        // A removal takes no position and clears the volume from both clients.
        lookup.broadcastRemoval(level, zone);
        assertEquals(Map.of(), client(near));
        assertEquals(Map.of(), client(far));
    }

    @Test
    void aCancelledAddAndATypeWithoutStreamCodecChangeNothing() {
        var level = new ServerLevel();
        var player = ExampleStart.join(level, new BlockPos(0, 64, 0));
        ExampleStart.watch(player, new ChunkPos(0, 0));
        var bounds = Cuboid.of(new BlockPos(3, 64, 3), 1);
        // The flag is cleared right after the broadcast, so the listener does not cancel adds in
        // the other tests.
        cancelAdds = true;
        FastVolumeLookup.of(level, ExampleStart.ZONE).broadcastAdd(level, bounds.min(), new Zone(1), bounds);
        cancelAdds = false;
        assertEquals(Map.of(), client(player));

        var quiet = new TestAddOn.Quiet(1);
        var quietLookup = FastVolumeLookup.of(level, TestAddOn.QUIET);
        // QUIET has no stream codec, so both broadcasts throw instead of sending.
        assertThrows(IllegalStateException.class, () -> quietLookup.broadcastAdd(level, bounds.min(), quiet, bounds));
        assertThrows(IllegalStateException.class, () -> quietLookup.broadcastRemoval(level, quiet));
    }

    @Test
    void watchingAChunkSendsItsVolumesOfAutoSyncedTypes() {
        var level = new ServerLevel();
        var inChunk = new Zone(1);
        // x -4..4 covers chunks -1 and 0, so watching chunk (0, 0) sends this volume, while
        // Zone(2) near x 100 stays on the server.
        FastVolumeLookup.of(level, ExampleStart.ZONE).add(inChunk, new BlockPos(-4, 0, 0), new BlockPos(4, 0, 0));
        FastVolumeLookup.of(level, ExampleStart.ZONE).add(new Zone(2), Cuboid.of(new BlockPos(100, 0, 100), 1));
        FastVolumeLookup.of(level, TestAddOn.QUIET).add(new TestAddOn.Quiet(3), Cuboid.of(new BlockPos(2, 0, 2), 1));
        var player = ExampleStart.join(level, new BlockPos(0, 64, 0));
        ExampleStart.watch(player, new ChunkPos(0, 0));
        assertEquals(Map.of(inChunk, Cuboid.of(new BlockPos(-4, 0, 0), new BlockPos(4, 0, 0))), client(player));
        // QUIET is not auto-synced, so the client level never gets a memory lookup for it.
        assertNull(FastVolumeLookup.memoryOptional(player.client.level(), TestAddOn.QUIET));
    }

    @Test
    void unwatchingDropsTheVolumeFromTheChunkOnThePlayersSide() {
        var level = new ServerLevel();
        var zone = new Zone(1);
        // The volume covers chunks x -1..0 and z 0..1.
        FastVolumeLookup.of(level, ExampleStart.ZONE).add(zone, new BlockPos(-16, 0, 0), new BlockPos(15, 0, 31));
        var player = ExampleStart.join(level, new BlockPos(0, 64, 0));
        // With the player east (x 160), unwatching chunk (-1, 1) keeps the volume on the client
        // and unwatching (0, 1) drops it; the west pass mirrors this. Each pass first re-watches
        // (0, 0), which sends the volume again.
        for (var side : List.of(new BlockPos(160, 64, 0), new BlockPos(-160, 64, 0))) {
            var kept = new ChunkPos(side.getX() > 0 ? -1 : 0, 1);
            var dropped = new ChunkPos(side.getX() > 0 ? 0 : -1, 1);
            ExampleStart.watch(player, new ChunkPos(0, 0));
            player.moveTo(side);
            ExampleStart.unwatch(player, kept);
            assertEquals(Set.of(zone), client(player).keySet(), side.toShortString());
            ExampleStart.unwatch(player, dropped);
            assertEquals(Set.of(), client(player).keySet(), side.toShortString());
        }
    }

    @Test
    void callersHandlerSendsBothWays() {
        // Namespace "addon" with version "2" and two payloads; otherSideOptional and setupClient
        // then register them the way the mod's own events would.
        var handler = NetworkHandler.builder("addon", "2").register("ping", Ping.class, Ping.CODEC).register("note", Note.class, Note.CODEC).build();
        handler.otherSideOptional(new RegisterPayloadHandlersEvent());
        handler.setupClient(new RegisterClientPayloadHandlersEvent());
        var level = new ServerLevel();
        var near = ExampleStart.join(level, new BlockPos(0, 64, 0));
        var far = ExampleStart.join(level, new BlockPos(300, 64, 300));
        // This player lives in another level, so only the global broadcast reaches it.
        var elsewhere = ExampleStart.join(new ServerLevel(), new BlockPos(0, 64, 0));
        ExampleStart.watch(near, new ChunkPos(0, 0));
        // near's client is the current player, so server-bound sends arrive from near.
        Minecraft.getInstance().player = near.client;

        handler.send(new Ping(7));
        assertEquals(List.of(near), RECEIVED);
        assertEquals(List.of(far.client), received(() -> handler.send(far, new Note(1))));
        assertTrue(received(() -> handler.broadcast(new Note(2))).containsAll(List.of(near.client, far.client, elsewhere.client)));
        assertEquals(Set.of(near.client, far.client), Set.copyOf(received(() -> handler.broadcast(level, new Note(3)))));
        // Only near tracks chunk (0, 0); block (15, 0, 15) below falls in that chunk too.
        assertEquals(List.of(near.client), received(() -> handler.broadcast(level, new ChunkPos(0, 0), new Note(4))));
        assertEquals(List.of(near.client), received(() -> handler.broadcast(level, new BlockPos(15, 0, 15), new Note(5))));
        // far stands in chunk (18, 18) but tracks nothing, so no one receives either Note: chunk
        // tracking decides, not position.
        assertEquals(List.of(), received(() -> handler.broadcast(level, new BlockPos(300, 64, 300), new Note(6))));
        assertEquals(List.of(), received(() -> handler.broadcast(level, new ChunkPos(18, 18), new Note(6))));
        // A Note decoded from raw bytes and sent toward the server is client-bound, so no handler
        // records anything.
        var forged = PayloadRegistrar.PAYLOADS.get(Identifier.fromNamespaceAndPath("addon", "note")).codec().decode(new RegistryFriendlyByteBuf(Unpooled.buffer().writeLong(8)));
        assertEquals(List.of(), received(() -> ClientPacketDistributor.sendToServer((CustomPacketPayload) forged)));
        // Sending to a client Player rather than a server player throws, and so does broadcasting
        // to a client Level.
        assertThrows(IllegalArgumentException.class, () -> handler.send(near.client, new Note(7)));
        assertThrows(IllegalArgumentException.class, () -> Volumetrics.NETWORK.broadcast(new Level(), new CBVolumeRemove<>(new Zone(1))));
    }

    /**
     * Clears RECEIVED, runs the send and returns a copy of who received it, so each check sees
     * only its own send.
     */
    private static List<Player> received(Runnable send) {
        RECEIVED.clear();
        send.run();
        return List.copyOf(RECEIVED);
    }
}
