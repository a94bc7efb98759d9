package tv.melsatra.volumetrics;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.RegistryBuilder;

import tv.melsatra.volumetrics.registry.IVolume;

/**
 * Stable API surface for the Volumetrics system. Add-ons should reference {@link #MOD_ID} instead
 * of hardcoding the namespace, and register their {@link IVolume.Type} against {@link #REGISTRY}.
 */
public final class VolumetricsAPI {

    public static final String MOD_ID = "volumetrics";

    /**
     * Key of the debug-screen toggle that VolumetricsClient checks every frame before drawing
     * volume outlines.
     */
    public static final Identifier DebugToggle = Identifier.fromNamespaceAndPath(MOD_ID, "show_volumes");

    public static final ResourceKey<Registry<IVolume.Type<?>>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath(MOD_ID, "volumes"));

    /** Synced registry of {@link IVolume.Type}s. */
    public static Registry<IVolume.Type<?>> REGISTRY = new RegistryBuilder<>(REGISTRY_KEY)
            .sync(true)
            .create();

    /**
     * Constants holder; never instantiated.
     */
    private VolumetricsAPI() {
    }
}
