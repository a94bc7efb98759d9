/*
 * Loads the mod on a dedicated server with no add-ons and checks the server side of the load: the
 * four mod payloads are required, no client payload handler or debug entry was registered, and the
 * example zone type is still in the volume registry.
 */
package tv.melsatra.volumetrics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleStart;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Job 2: the mod loaded on a dedicated server. */
class ServerLoadTest {
    @Test
    void loadsOnDedicatedServerWithRequiredPayloads() throws ReflectiveOperationException {
        ExampleStart.load(Dist.DEDICATED_SERVER);
        // The ids come from LoadTest, so both sides check the same four payloads.
        for (var id : LoadTest.PAYLOADS) assertFalse(PayloadRegistrar.PAYLOADS.get(id).optional(), id.toString());
        assertTrue(RegisterClientPayloadHandlersEvent.HANDLERS.isEmpty());
        assertTrue(Minecraft.getInstance().debugEntries.entries.isEmpty());
        assertTrue(VolumetricsAPI.REGISTRY.stream().anyMatch(type -> type == ExampleStart.ZONE.value()));
    }
}
