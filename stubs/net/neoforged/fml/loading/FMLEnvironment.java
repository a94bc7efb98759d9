// Stand-in for NeoForge's FMLEnvironment: this is a development run, not production.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    public static boolean isProduction() {
        return false;
    }

    private FMLEnvironment() {
    }
}
