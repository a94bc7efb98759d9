package tv.melsatra.volumetrics;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.NewRegistryEvent;

import org.jetbrains.annotations.ApiStatus;

import tv.melsatra.volumetrics.network.NetworkHandler;
import tv.melsatra.volumetrics.network.packets.VolumetricsNetworking;
import tv.melsatra.volumetrics.registry.IVolume;

/**
 * Sealed so the client and server entry points are the only subclasses; both call this
 * constructor, so the registry is added on either side.
 */
public sealed class Volumetrics permits VolumetricsClient, VolumetricsServer {
    /** @deprecated use {@link VolumetricsAPI#MOD_ID}. Will be removed in a future release. */
    @Deprecated(forRemoval = true, since = "1.0.11")
    public static final String ModId = VolumetricsAPI.MOD_ID;

    /**
     * Alias of VolumetricsAPI.DebugToggle; both names refer to the same identifier.
     */
    @Deprecated
    public static final Identifier DebugToggle = VolumetricsAPI.DebugToggle;

    /** @deprecated use {@link VolumetricsAPI#REGISTRY_KEY}. Will be removed in a future release. */
    @Deprecated(forRemoval = true, since = "1.0.11")
    public static final ResourceKey<Registry<IVolume.Type<?>>> VolumesKey = VolumetricsAPI.REGISTRY_KEY;

    /** @deprecated use {@link VolumetricsAPI#REGISTRY}. Will be removed in a future release. */
    @Deprecated(forRemoval = true, since = "1.0.11")
    public static final Registry<IVolume.Type<?>> VolumeRegistry = VolumetricsAPI.REGISTRY;

    /**
     * Created once during class initialization and shared by both subclasses, which attach their
     * side-specific listeners to it.
     */
    @ApiStatus.Internal public static final NetworkHandler NETWORK = VolumetricsNetworking.buildNetworkHandler();

    protected Volumetrics(IEventBus eventBus) {
        // NewRegistryEvent fires on the mod bus, so the registry must be added through the bus
        // passed in here.
        eventBus.addListener(Volumetrics::addRegistry);
    }

    private static void addRegistry(NewRegistryEvent event) {
        event.register(VolumetricsAPI.REGISTRY);
    }
}
