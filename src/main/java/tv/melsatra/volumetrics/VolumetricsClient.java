/*
 * Client-side mod entry point that wires volume debugging into the game. The constructor adds
 * mod-bus listeners for network setup and for debug-entry registration. It then adds a game-bus
 * listener that, on each level render-state extraction, draws volume outlines through VolumeGizmo,
 * but only while the debug entry registered under the same toggle identifier is enabled.
 */
package tv.melsatra.volumetrics;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.common.NeoForge;

import tv.melsatra.volumetrics.debug.DebugEntryVolume;
import tv.melsatra.volumetrics.debug.VolumeGizmo;

@Mod(value = VolumetricsAPI.MOD_ID, dist = Dist.CLIENT)
public final class VolumetricsClient extends Volumetrics {
    public VolumetricsClient(IEventBus eventBus) {
        super(eventBus);
        eventBus.addListener(NETWORK::otherSideOptional);
        eventBus.addListener(NETWORK::setupClient);
        eventBus.addListener(VolumetricsClient::registerDebug);
        // Registered on the NeoForge game bus rather than on the mod bus passed in, because
        // render-state extraction is a game event.
        NeoForge.EVENT_BUS.addListener(VolumetricsClient::extract);
    }

    private static void registerDebug(RegisterDebugEntriesEvent event) {
        event.register(VolumetricsAPI.DebugToggle, new DebugEntryVolume());
    }

    private static void extract(ExtractLevelRenderStateEvent event) {
        if (!Minecraft.getInstance().debugEntries.isCurrentlyEnabled(VolumetricsAPI.DebugToggle)) return;
        VolumeGizmo.extract(event, VolumeGizmo.DEFAULT_SELECTION);
    }
}
