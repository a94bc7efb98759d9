// Stand-in for NeoForge's ClientPacketDistributor: sends from the local player to its player on the server.
package net.neoforged.neoforge.client.network;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        var local = Minecraft.getInstance().player;
        var serverPlayer = ServerLevel.LEVELS.stream().flatMap(level -> level.players().stream()).filter(player -> player.client == local).findFirst().orElseThrow();
        // Runs the server's handler at once inside this call. In the game, the payload crosses the
        // connection and is handled on the server's side.
        PacketDistributor.deliver(payload, serverPlayer, Map.of());
    }

    private ClientPacketDistributor() {
    }
}
