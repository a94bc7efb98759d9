/*
 * Dedicated-server mod entry point: besides the shared registry setup, it marks the network
 * handler as required on the other side.
 */
package tv.melsatra.volumetrics;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = VolumetricsAPI.MOD_ID, dist = Dist.DEDICATED_SERVER)
public final class VolumetricsServer extends Volumetrics {
    public VolumetricsServer(IEventBus eventBus) {
        super(eventBus);
        eventBus.addListener(NETWORK::otherSideRequired);
    }
}
