// Stand-in for NeoForge's IPayloadContext: the receiving side's player, main thread and the packet's direction.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable task);

    PacketFlow flow();
}
