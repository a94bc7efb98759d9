/*
 * Loads the mod once on the client, with TestAddOn's register, before all tests, then checks what
 * that load left in the shared registries: the volume registry, the saved and memory attachment
 * types, the four mod payloads as optional with client handlers, the debug entry and its English
 * label. A second test walks each of the add-on's registration paths and checks which codecs and
 * sync flag it produced, and the payload ids built here are reused by ServerLoadTest.
 */
package tv.melsatra.volumetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleStart;
import example.ExampleStart.Zone;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tv.melsatra.volumetrics.debug.DebugEntryVolume;
import tv.melsatra.volumetrics.network.packets.VolumetricsNetworking;
import tv.melsatra.volumetrics.registry.DeferredVolume;
import tv.melsatra.volumetrics.registry.IVolume;

/** Jobs 1 and 3: the mod loaded on a client, with an add-on registering one type per path. */
class LoadTest {
    /**
     * Each path is joined to the mod id, giving the four mod payload ids.
     */
    static final List<Identifier> PAYLOADS = List.of("volume_add", "volume_remove", "volume_watch", "volume_unwatch").stream()
        .map(path -> Identifier.fromNamespaceAndPath(VolumetricsAPI.MOD_ID, path)).toList();

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        ExampleStart.load(Dist.CLIENT, TestAddOn.ADDON);
    }

    @Test
    void loadsOnClient() throws IOException {
        // Looking up the registry by its key must give the very same object as the API's field.
        assertSame(VolumetricsAPI.REGISTRY, Registry.get(VolumetricsAPI.REGISTRY_KEY));
        // The saved attachment has a codec and the memory one has none, which is how main tells
        // the two apart.
        assertNotNull(NeoForgeRegistries.ATTACHMENT_TYPES.getValue(Identifier.parse("volumetrics:fast_volume_lookup")).codec());
        assertNull(NeoForgeRegistries.ATTACHMENT_TYPES.getValue(Identifier.parse("volumetrics:fast_volume_lookup_memory")).codec());
        for (var id : PAYLOADS) {
            // On the client the payloads are optional, and each one has a client handler;
            // ServerLoadTest checks the opposite on a dedicated server.
            assertTrue(PayloadRegistrar.PAYLOADS.get(id).optional(), id.toString());
            assertTrue(RegisterClientPayloadHandlersEvent.HANDLERS.containsKey(id), id.toString());
        }
        var entry = Minecraft.getInstance().debugEntries.entries.get(VolumetricsAPI.DebugToggle);
        assertSame(DebugEntryVolume.VOLUME, entry.category());
        // The raw file text is searched for the label key mapped to "Volumetrics", so the JSON
        // must use exactly one space after the colon.
        try (var lang = LoadTest.class.getResourceAsStream("/assets/volumetrics/lang/en_us.json")) {
            assertTrue(new String(lang.readAllBytes(), StandardCharsets.UTF_8).contains("\"" + DebugEntryVolume.VOLUME.label().key() + "\": \"Volumetrics\""));
        }
    }

    @Test
    void registersAddOnTypesWithTheirCodecsAndSync() {
        // The columns are codec, stream codec and auto sync. In every row auto sync matches
        // whether a stream codec is present, and MEMORY_ONLY shows that a type without a codec can
        // still sync.
        assertType(TestAddOn.PAIR, true, true, true);
        assertType(TestAddOn.PAIR_NO_STREAM, true, false, false);
        assertType(TestAddOn.DEFAULT, true, true, true);
        assertType(TestAddOn.NO_SYNC, true, false, false);
        assertType(TestAddOn.NO_SYNC_MEMORY_ONLY, false, false, false);
        assertType(TestAddOn.MEMORY_ONLY, false, true, true);
        var key = ResourceKey.create(VolumetricsAPI.REGISTRY_KEY, Identifier.fromNamespaceAndPath("addon", "default"));
        // Building a deferred volume from the registry key resolves to the same type object as the
        // add-on's holder.
        assertSame(TestAddOn.DEFAULT.value(), DeferredVolume.createVolume(key).value());
        assertTrue(VolumetricsNetworking.getAutoSyncTypes().containsAll(List.of(TestAddOn.PAIR.value(), TestAddOn.DEFAULT.value(), TestAddOn.MEMORY_ONLY.value())));
        assertFalse(VolumetricsNetworking.getAutoSyncTypes().contains(TestAddOn.NO_SYNC.value()));
    }

    /**
     * assertSame expects the record's own codec instances, or null where the path left one out,
     * and the holder's key is the failure message.
     */
    private static void assertType(DeferredVolume<Zone> holder, boolean codec, boolean streamCodec, boolean autoSync) {
        IVolume.Type<Zone> type = holder.value();
        assertSame(codec ? Zone.CODEC : null, type.codec(), holder.getKey().toString());
        assertSame(streamCodec ? Zone.STREAM_CODEC : null, type.streamCodec(), holder.getKey().toString());
        assertEquals(autoSync, type.autoSync(), holder.getKey().toString());
    }
}
