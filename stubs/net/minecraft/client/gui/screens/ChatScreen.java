// Stand-in for Minecraft's chat input screen (the game is not served by any registry here).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) { super(Component.literal("Chat")); }
}
