// Stand-in for Minecraft's chat list (the game is not served by any registry here): keeps the
// messages shown in vanilla chat and draws the newest ones at the bottom left.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private static final int SHOWN = 10;

    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) { messages.add(message); }

    public List<Component> getMessages() { return messages; }

    public void clearMessages() { messages.clear(); }

    public void render(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        int y = mc.getWindow().getGuiScaledHeight() - 40;
        for (int i = messages.size() - 1; i >= Math.max(0, messages.size() - SHOWN); i--, y -= 9) {
            gfx.text(mc.font, messages.get(i).getString(), 2, y, 0xFFFFFFFF, true);
        }
    }
}
