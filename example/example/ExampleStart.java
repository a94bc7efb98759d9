// The example start: plays the game's part (the host, over the stand-ins in stubs/) and one add-on of the mod's API.
package example;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JavaOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import tv.melsatra.volumetrics.VolumetricsAPI;
import tv.melsatra.volumetrics.VolumetricsClient;
import tv.melsatra.volumetrics.VolumetricsServer;
import tv.melsatra.volumetrics.debug.VolumeGizmo;
import tv.melsatra.volumetrics.lookup.FastVolumeLookup;
import tv.melsatra.volumetrics.lookup.VolumetricsAttachments;
import tv.melsatra.volumetrics.network.packets.VolumetricsNetworking;
import tv.melsatra.volumetrics.registry.DeferredVolume;
import tv.melsatra.volumetrics.registry.DeferredVolumeRegister;
import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.utils.Cuboid;

/**
 * Holds only static members: the tests call load, join, watch, unwatch and frame to drive the mod,
 * and main runs the same steps in order and prints what each one leaves behind.
 */
public final class ExampleStart {
    /** The add-on's own volume type. */
    public record Zone(long id) implements IVolume {
        /**
         * The map codec stores the single long under the key "id"; in a saved lookup it sits
         * beside the "volumetrics:type" key, as the hand-built maps in SaveLoadTest show.
         */
        public static final MapCodec<Zone> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.LONG.fieldOf("id").forGetter(Zone::id)
        ).apply(instance, Zone::new));
        /**
         * The network form is the id alone, written as one long, so a client rebuilds an equal
         * record from the same id.
         */
        public static final StreamCodec<ByteBuf, Zone> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.LONG, Zone::id, Zone::new);

        /**
         * Resolves through the deferred holder, so it only gives the registered type after load
         * has posted the register event.
         */
        @Override
        public IVolume.Type<?> type() {
            return ZONE.get();
        }
    }

    /**
     * The namespace "example" and the path "zone" below give the id "example:zone", which is the
     * id the saved data and the registry printout carry.
     */
    public static final DeferredVolumeRegister VOLUMES = DeferredVolumeRegister.createVolumes("example");
    /**
     * Passing both codecs makes a type with a codec, a stream codec and auto sync, the same result
     * LoadTest checks for the add-on's PAIR path.
     */
    public static final DeferredVolume<Zone> ZONE = VOLUMES.registerVolume("zone", Zone.CODEC, Zone.STREAM_CODEC);

    /** Loads the mod as NeoForge does on the given side, with the example add-on and any other add-on registers. */
    public static IEventBus load(Dist dist, DeferredRegister<?>... addOns) throws ReflectiveOperationException {
        // A new mod bus is built on each call, so each test class that calls load gets its own bus
        // for the registration events.
        IEventBus modBus = BusBuilder.builder().build();
        // The mod classes are built in this order, each through its constructor that takes the mod
        // bus, but only when the dist list of its Mod annotation includes the requested side.
        for (Class<?> mod : List.of(VolumetricsAttachments.class, VolumetricsNetworking.class, VolumetricsClient.class, VolumetricsServer.class)) {
            if (List.of(mod.getAnnotation(Mod.class).dist()).contains(dist)) mod.getConstructor(IEventBus.class).newInstance(modBus);
        }
        // The example's register and then any add-on registers are attached after the mod classes,
        // and before any registration event is posted, so their listeners see every event below.
        VOLUMES.register(modBus);
        for (var addOn : addOns) addOn.register(modBus);
        // Client only. It waits for common setup, which is posted after the register event, so
        // ZONE is resolved when its default colour is set; GizmoTest shows that the first colour
        // registered for a type wins.
        if (dist == Dist.CLIENT) modBus.addListener(FMLCommonSetupEvent.class, event -> VolumeGizmo.registerDefault(ZONE));

        // The attachment registry is declared through NewRegistryEvent before RegisterEvent fills
        // the registries, so the mod's attachment types have a registry to go into.
        var registries = new NewRegistryEvent();
        registries.register(NeoForgeRegistries.ATTACHMENT_TYPES);
        modBus.post(registries);
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Client payload handlers and debug entries are only registered on the client;
        // ServerLoadTest checks that both stay empty on a dedicated server.
        if (dist == Dist.CLIENT) {
            modBus.post(new RegisterClientPayloadHandlersEvent());
            modBus.post(new RegisterDebugEntriesEvent());
        }
        // Common setup comes last, after every registry and payload is in place.
        modBus.post(new FMLCommonSetupEvent());
        return modBus;
    }

    /** A player joins the level; its client has a level of its own. */
    public static ServerPlayer join(ServerLevel level, BlockPos pos) {
        // The server player wraps a client Player in a Level of its own, so what the client
        // receives can be read apart from the server level.
        var player = new ServerPlayer(level, new Player(new Level()));
        player.moveTo(pos);
        return player;
    }

    /** The server loads a chunk and sends it to the player. */
    public static void watch(ServerPlayer player, ChunkPos chunk) {
        // Both sets get the packed chunk before the watch event is posted, so listeners on the
        // game bus find the chunk loaded and tracked; SyncTest shows that watching a chunk sends
        // its auto-synced volumes to the client.
        var level = (ServerLevel) player.level();
        level.loadedChunks.add(chunk.pack());
        player.trackedChunks.add(chunk.pack());
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(player, chunk, level));
    }

    /**
     * Only the player's tracking is undone; the chunk stays in the level's loaded set.
     */
    public static void unwatch(ServerPlayer player, ChunkPos chunk) {
        player.trackedChunks.remove(chunk.pack());
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, chunk, (ServerLevel) player.level()));
    }

    /** Renders one frame of the client level and returns what it outlined. */
    public static List<Gizmos.Cuboid> frame(Level clientLevel) {
        // FRAME is a shared list, so it is cleared before the render event fills it, and it is
        // copied afterwards so the result survives the next frame's clear.
        Gizmos.FRAME.clear();
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(clientLevel));
        return List.copyOf(Gizmos.FRAME);
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        // Only a first argument of exactly "server" picks the dedicated server; no arguments or
        // any other word runs the client.
        var dist = args.length > 0 && args[0].equals("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        load(dist);
        for (var type : VolumetricsAPI.REGISTRY)
            System.out.println("volume type " + VolumetricsAPI.REGISTRY.getKey(type) + ", auto-sync " + type.autoSync());
        for (var type : NeoForgeRegistries.ATTACHMENT_TYPES)
            System.out.println("attachment type " + NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type) + (type.codec() == null ? ", in memory" : ", saved with the level"));
        PayloadRegistrar.PAYLOADS.forEach((id, payload) -> System.out.println("payload " + id + ", version " + payload.version()
            + (payload.optional() ? ", optional" : ", required") + (RegisterClientPayloadHandlersEvent.HANDLERS.containsKey(id) ? ", client handler" : "")));
        Minecraft.getInstance().debugEntries.entries.forEach((id, entry) -> System.out.println("debug entry " + id + " in category " + entry.category().label().key()));

        var level = new ServerLevel();
        var lookup = FastVolumeLookup.of(level, ZONE);
        // Block (10, 64, 10) lies inside zone 1's corners (0..20, 60..70, 0..20) and is the block
        // zone 2 is built around, while zone 3 lies far off at negative x and z; the find below
        // therefore reports the first two zones.
        lookup.add(new Zone(1), new BlockPos(0, 60, 0), new BlockPos(20, 70, 20));
        lookup.add(new Zone(2), Cuboid.of(new BlockPos(10, 64, 10), 3));
        lookup.add(new Zone(3), new BlockPos(-40, 0, -40), new BlockPos(-30, 10, -30));
        var block = new BlockPos(10, 64, 10);
        System.out.println("volumes holding " + block.toShortString() + ": " + lookup.find(block).toList());
        // JavaOps writes plain Java maps and lists, so the printout shows the same shape that
        // SaveLoadTest builds by hand.
        Object saved = level.save(JavaOps.INSTANCE);
        System.out.println("saved level: " + saved);
        var reloaded = new ServerLevel();
        // Loading into a fresh level and looking the type up again shows that the volumes and
        // their bounds come back from the saved object alone.
        reloaded.load(JavaOps.INSTANCE, saved);
        System.out.println("reloaded level, volumes holding " + block.toShortString() + ": " + FastVolumeLookup.of(reloaded, ZONE).find(block).toList());
        if (dist == Dist.CLIENT) playClient(level, lookup);
    }

    /**
     * The steps use one player and the saved lookup, and each printClient shows the player's
     * client copy after the step.
     */
    private static void playClient(ServerLevel level, FastVolumeLookup<Zone> lookup) {
        var player = join(level, new BlockPos(5, 64, 5));
        // Making this player's client the current player lets client-side handling target its
        // level.
        Minecraft.getInstance().player = player.client;
        // Watching chunks -1..1 on both axes covers zones 1 and 2 (x and z 0..20 fall in chunks 0
        // and 1), but not zone 3 in chunks -3..-2, so the first print shows only those two.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) watch(player, new ChunkPos(x, z));
        printClient("the player watches the chunks round spawn", player);
        var zone = new Zone(4);
        var bounds = Cuboid.of(new BlockPos(2, 64, 2), 1);
        // Adding to the lookup does not reach clients by itself, so the broadcast follows;
        // bounds.min() is the position that picks which players receive it.
        lookup.add(zone, bounds);
        lookup.broadcastAdd(level, bounds.min(), zone, bounds);
        printClient("broadcastAdd " + zone, player);
        // remove with a predicate returns the removed volumes, and each one is then broadcast so
        // clients drop it too.
        var removed = lookup.remove(volume -> volume.id() == 2);
        removed.forEach(volume -> lookup.broadcastRemoval(level, volume));
        printClient("broadcastRemoval " + removed, player);

        // toggleStatus flips the F3 entry on, and the second call flips it back off, which is why
        // the frame after it outlines nothing.
        Minecraft.getInstance().debugEntries.toggleStatus(VolumetricsAPI.DebugToggle);
        // %08X prints the colour as eight hex digits, so the alpha byte shows.
        frame(player.client.level()).forEach(cuboid -> System.out.printf("outline %s, colour %08X%n", cuboid.box(), cuboid.style().strokeColor()));
        Minecraft.getInstance().debugEntries.toggleStatus(VolumetricsAPI.DebugToggle);
        System.out.println("outlines with the toggle off: " + frame(player.client.level()).size());

        // The player moves far off before unwatching; SyncTest shows that the player's position
        // decides whether an unwatch drops a volume on the client.
        player.moveTo(new BlockPos(200, 64, 200));
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) unwatch(player, new ChunkPos(x, z));
        printClient("the player walks away", player);
    }

    private static void printClient(String step, ServerPlayer player) {
        // memoryOptional gives null when the client level never received a volume of this type,
        // and "none" is printed in that case.
        var clientLookup = FastVolumeLookup.memoryOptional(player.client.level(), ZONE);
        System.out.println(step + " -> client lookup: " + (clientLookup == null ? "none" : clientLookup.getMap()));
    }
}
