// Stand-in for NeoForge's DeferredRegister: entries named now and put into their registry when the game fires registration.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = createHolder(registryKey, Identifier.fromNamespaceAndPath(namespace, name));
        entries.put(holder, supplier);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey, Identifier key) {
        return DeferredHolder.create(ResourceKey.create(registryKey, key));
    }

    public void register(IEventBus bus) {
        // Registers every entry on each RegisterEvent without checking that event's registry,
        // unlike NeoForge, which acts only on the event for this register's key.
        bus.addListener(RegisterEvent.class, event -> {
            Registry<T> registry = Registry.get(registryKey);
            if (registry == null) throw new IllegalStateException("No registry " + registryKey);
            entries.forEach((holder, supplier) -> registry.register(holder.getKey().location(), supplier.get()));
        });
    }
}
