/*
 * Declares the two packet directions a NetworkHandler dispatches. Each packet implements
 * ClientBound or ServerBound and receives the matching Context in handle. The sealed root admits
 * only these two, and the server context narrows player() to ServerPlayer.
 */
package tv.melsatra.volumetrics.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public sealed interface Packet permits Packet.ClientBound, Packet.ServerBound {
    non-sealed interface ClientBound extends Packet {
        void handle(Context context);

        interface Context extends Packet.Context {
        }
    }

    non-sealed interface ServerBound extends Packet {
        void handle(Context context);

        interface Context extends Packet.Context {
            @Override
            ServerPlayer player();
        }
    }

    interface Context {
        NetworkHandler networkHandler();

        IPayloadContext source();

        Player player();

        void enqueueMainThread(Runnable runnable);
    }

}
