// Stand-in for Fabric API's incoming message events (not served by any registry here). The signed
// message, sender and chat type of a player message are not modelled and arrive as null.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(ls -> (message, signed, sender, params, ts) -> {
        for (AllowChat l : ls) if (!l.allowReceiveChatMessage(message, signed, sender, params, ts)) return false;
        return true;
    });
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(ls -> (message, overlay) -> {
        for (AllowGame l : ls) if (!l.allowReceiveGameMessage(message, overlay)) return false;
        return true;
    });
    public static final Event<Chat> CHAT = new Event<>(ls -> (message, signed, sender, params, ts) -> {
        for (Chat l : ls) l.onReceiveChatMessage(message, signed, sender, params, ts);
    });
    public static final Event<Game> GAME = new Event<>(ls -> (message, overlay) -> {
        for (Game l : ls) l.onReceiveGameMessage(message, overlay);
    });
    public static final Event<ChatCanceled> CHAT_CANCELED = new Event<>(ls -> (message, signed, sender, params, ts) -> {
        for (ChatCanceled l : ls) l.onReceiveChatMessageCanceled(message, signed, sender, params, ts);
    });
    public static final Event<GameCanceled> GAME_CANCELED = new Event<>(ls -> (message, overlay) -> {
        for (GameCanceled l : ls) l.onReceiveGameMessageCanceled(message, overlay);
    });

    public interface AllowChat {
        /**
         * The signed message, sender and parameters are typed Object here, whereas Fabric API
         * types them with the game's own chat message, profile and bound chat type classes.
         */
        boolean allowReceiveChatMessage(Component message, Object signedMessage, Object sender, Object params, Instant receptionTimestamp);
    }

    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    public interface Chat {
        void onReceiveChatMessage(Component message, Object signedMessage, Object sender, Object params, Instant receptionTimestamp);
    }

    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

    public interface ChatCanceled {
        void onReceiveChatMessageCanceled(Component message, Object signedMessage, Object sender, Object params, Instant receptionTimestamp);
    }

    public interface GameCanceled {
        void onReceiveGameMessageCanceled(Component message, boolean overlay);
    }
}
