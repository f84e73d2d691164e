// Stand-in for Minecraft's incoming message handling with Fabric API's message events (neither is
// served by any registry here): the ALLOW event decides; an allowed message goes to vanilla chat (or
// to the action bar when overlay) and fires CHAT or GAME, a refused one fires the CANCELED event.
package net.minecraft.client.multiplayer.chat;

import java.time.Instant;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handlePlayerChatMessage(Component message) {
        Instant now = Instant.now();
        if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null, null, null, now)) {
            minecraft.gui.getChat().addMessage(message);
            ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message, null, null, null, now);
        } else {
            ClientReceiveMessageEvents.CHAT_CANCELED.invoker().onReceiveChatMessageCanceled(message, null, null, null, now);
        }
    }

    public void handleSystemMessage(Component message, boolean overlay) {
        if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) {
            if (overlay) minecraft.gui.setOverlayMessage(message);
            else minecraft.gui.getChat().addMessage(message);
            ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        } else {
            ClientReceiveMessageEvents.GAME_CANCELED.invoker().onReceiveGameMessageCanceled(message, overlay);
        }
    }
}
