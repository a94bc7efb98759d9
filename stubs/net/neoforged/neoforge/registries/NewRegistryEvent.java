// Stand-in for NeoForge's NewRegistryEvent: mods hand the game their new registries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.bus.api.Event;

public class NewRegistryEvent extends Event {
    public void register(Registry<?> registry) {
        Registry.add(registry);
    }
}
