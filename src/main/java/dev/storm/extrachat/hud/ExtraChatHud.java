/*
 * Draws the enabled chat tabs as a HUD layer, either as one panel per tab or as a single panel
 * under a shared tab bar. It also turns clicks, scrolls and key actions into changes of the active
 * tab, scroll offset, minimized flag or stored messages. Every entry point rebuilds the filtered
 * tab list and reads the config's active index as a position in that list, capped to its last
 * entry. onMouseClick and onMouseScroll recompute the positions and clamping that the render
 * methods use, so a layout change must be made in both places. Clicks and key actions that change
 * the config save it, while scrolling and the per-frame index cap set values without saving.
 */
package dev.storm.extrachat.hud;

import dev.storm.extrachat.ChatTabMessage;
import dev.storm.extrachat.ChatTabRegistry;
import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.ServerContext;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.config.HudLayoutMode;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class ExtraChatHud {

    /**
     * Formats timestamp prefixes as 24-hour hours and minutes, such as 13:05.
     */
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    public static void register() {
        // The layer is registered before the vanilla chat element, so it is drawn first and the
        // vanilla chat draws over it where they overlap.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(ExtraChatMod.MOD_ID, "chat_tabs"), ExtraChatHud::render);
    }

    /**
     * With visibility off the HUD is always hidden, and with no screen open it shows in every
     * mode. With a screen open, mode 0 shows it, mode 1 hides it only for the chat screen, and any
     * other mode hides it.
     */
    private static boolean shouldHide(Minecraft mc) {
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        if (!cfg.isHudVisible()) return true;
        if (cfg.getHudHideMode() == 0 || mc.gui.screen() == null) return false;
        if (cfg.getHudHideMode() == 1) return mc.gui.screen() instanceof ChatScreen;
        return true;
    }

    /**
     * Returns a new list on each call, in config order, holding the tabs that are enabled and
     * available on the current server address. The active tab index and the loop index i in the
     * layout code both refer to positions in this list.
     */
    private static List<ChatTab> enabledTabs() {
        List<ChatTab> out = new ArrayList<>();
        for (ChatTab tab : ExtraChatMod.getConfig().getTabs()) {
            if (tab.isEnabled() && tab.isAvailableOnServer(ServerContext.currentAddress())) out.add(tab);
        }
        return out;
    }

    private static void render(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // A null level means no world is loaded, so nothing is drawn.
        if (mc == null || mc.level == null || shouldHide(mc)) return;
        List<ChatTab> tabs = enabledTabs();
        if (tabs.isEmpty()) return;
        if (ExtraChatMod.getConfig().getHudLayoutMode() == HudLayoutMode.TABBED) renderTabbed(gfx, mc, tabs);
        else renderSeparate(gfx, mc, tabs);
    }

    /**
     * Without a custom position, tabs stack upward from 50 px above the bottom with a 6 px gap,
     * and each tab sits one slot higher than the one before it. For a screen height of 240 and
     * panels 60 tall, tab 0 sits at y 124 and tab 1 at y 58.
     */
    private static void renderSeparate(GuiGraphicsExtractor gfx, Minecraft mc, List<ChatTab> tabs) {
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        for (int i = 0; i < tabs.size(); i++) {
            ChatTab tab = tabs.get(i);
            // A custom position is a fraction of the scaled screen, so hudX 0.25 on a 400 px wide
            // screen gives x 100; drawPanel then clamps it onto the screen.
            int x = tab.hasCustomPosition() ? (int) (tab.getHudX() * screenW) : 4;
            int y = tab.hasCustomPosition() ? (int) (tab.getHudY() * screenH)
                    : screenH - 50 - (tab.getHudHeight() + 6) * (i + 1);
            drawPanel(gfx, mc.font, tab, x, y, tab.getHudWidth(), tab.getHudHeight(), false);
        }
    }

    private static void renderTabbed(GuiGraphicsExtractor gfx, Minecraft mc, List<ChatTab> tabs) {
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        // The stored index can point past the end after tabs are disabled or filtered out by
        // server. It is capped to the last tab and written back, without saving.
        int active = Math.min(cfg.getActiveTabIndex(), tabs.size() - 1);
        cfg.setActiveTabIndex(active);
        ChatTab tab = tabs.get(active);

        int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
        int x = cfg.hasCustomTabbedHudPosition() ? (int) (cfg.getTabbedHudX() * sw) : 4;
        int y = cfg.hasCustomTabbedHudPosition() ? (int) (cfg.getTabbedHudY() * sh)
                : sh - 50 - cfg.getTabbedHudHeight();
        int w = cfg.getTabbedHudWidth(), panelH = cfg.getTabbedHudHeight(), barH = cfg.getTabBarHeight();
        // Keeps the bar and panel fully on screen. If w is wider than the screen, the inner min
        // goes negative and the outer max pins x at 0.
        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - panelH - barH, y));

        // The tabs share the bar, and the last tab takes whatever width is left. For w 200 and 3
        // tabs, the tabs are 66, 66 and 68 px.
        int each = w / tabs.size();
        for (int i = 0; i < tabs.size(); i++) {
            int tx = x + i * each;
            int tw = i == tabs.size() - 1 ? x + w - tx : each;
            // The active tab gets its own color at alpha 0xDD, and the others share a translucent
            // dark grey.
            int bg = i == active ? (0xDD000000 | (tabs.get(i).getColor() & 0xFFFFFF)) : 0xAA202020;
            gfx.fill(tx, y, tx + tw, y + barH, bg);
            String n = tabs.get(i).getName();
            // A name wider than the tab less 8 px of padding is cut to tw - 14 px to leave room
            // for the ellipsis, and never to less than 1 px.
            if (mc.font.width(n) > tw - 8) n = mc.font.plainSubstrByWidth(n, Math.max(1, tw - 14)) + "…";
            // Centers 8 px tall text in the bar, but never closer than 2 px to its top.
            gfx.text(mc.font, n, tx + 4, y + Math.max(2, (barH - 8) / 2), 0xFFFFFFFF, false);
        }
        // Passing tabbed true hides the panel's own title, since the bar already names the tab.
        drawPanel(gfx, mc.font, tab, x, y + barH, w, panelH, true);
    }

    /**
     * Draws one tab's box at a position clamped onto the screen and fills it with the newest
     * wrapped lines that fit, shifted back by the tab's scroll offset. A minimized tab shows only
     * its title strip, at least 11 px tall, and no messages.
     */
    private static void drawPanel(GuiGraphicsExtractor gfx, Font font, ChatTab tab,
            int rawX, int rawY, int boxW, int fullH, boolean tabbed) {
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
        int x = Math.max(0, Math.min(sw - boxW, rawX));
        int y = Math.max(0, Math.min(sh - fullH, rawY));
        int titleH = tab.getTitleHeight(), pad = tab.getInnerPadding(), lineH = tab.getLineHeight();
        boolean chrome = tab.isShowBorder(), title = tab.isShowTitle() && !tabbed;
        int chromeH = title ? titleH : 0;
        int boxH = tab.isMinimized() ? Math.max(titleH, 11) : fullH;
        if (title) {
            gfx.fill(x, y, x + boxW, y + titleH, 0xDD000000 | (tab.getColor() & 0xFFFFFF));
            gfx.text(font, (tab.isMinimized() ? "▶ " : "▼ ") + tab.getName(), x + pad, y + 3, 0xFFFFFFFF, false);
        }
        // The outline covers boxH, so a minimized tab's border wraps only its title strip.
        if (chrome) gfx.outline(x, y, boxW, boxH, 0xFF000000 | tab.getColor());
        // The opacity is moved into the alpha byte over black, so an opacity of 128 gives
        // 0x80000000. The fill starts below the title when one is drawn.
        if (!tab.isMinimized()) gfx.fill(x, y + chromeH, x + boxW, y + boxH, (tab.getHudOpacity() << 24) & 0xFF000000);
        if (tab.isMinimized()) return;

        List<ChatTabMessage> messages = ChatTabRegistry.getInstance().getMessages(tab.getName());
        if (messages.isEmpty()) return;
        // Each wrapped line keeps its timestamp text, which is empty on every line except the
        // first line of a message.
        record Line(FormattedCharSequence text, String time) {}
        List<Line> lines = new ArrayList<>();
        int maxTextW = Math.max(10, boxW - pad * 2);
        for (ChatTabMessage msg : messages) {
            String prefix = "";
            if (ExtraChatMod.getConfig().isShowTimestamp()) {
                // addedTime is read as ticks at 20 per second and wrapped into one day, so 72000
                // prints as 01:00.
                String time = LocalTime.ofSecondOfDay((msg.getAddedTime() / 20) % 86400).format(TIME_FMT);
                prefix = "[" + time + "] ";
            }
            // The wrap width leaves room for the prefix so the first line fits beside it. Later
            // lines use the same width and start at the left edge.
            List<FormattedCharSequence> wrapped = font.split(msg.getMessage(),
                    Math.max(10, maxTextW - font.width(prefix)));
            if (!wrapped.isEmpty()) lines.add(new Line(wrapped.get(0), prefix));
            for (int i = 1; i < wrapped.size(); i++) lines.add(new Line(wrapped.get(i), ""));
        }
        // At least one line always shows. For boxH 100, a 12 px title, pad 4 and lineH 9, (100 -
        // 12 - 8) / 9 gives 8 lines.
        int maxLines = Math.max(1, (boxH - chromeH - pad * 2) / lineH);
        int maxScroll = Math.max(0, lines.size() - maxLines);
        int scroll = Math.max(0, Math.min(maxScroll, tab.getScrollOffset()));
        tab.setScrollOffset(scroll);
        int end = lines.size() - scroll, start = Math.max(0, end - maxLines);
        int ty = y + chromeH + pad;
        // A tab either follows the global shadow setting or uses its own.
        boolean shadow = tab.isUseGlobalTextShadow() ? ExtraChatMod.getConfig().isGlobalTextShadow() : tab.isTextShadow();
        for (int i = start; i < end; i++) {
            Line l = lines.get(i);
            int tx = x + pad;
            // A timestamp is drawn in its own color, and the message text starts right after its
            // width.
            if (!l.time().isEmpty()) {
                gfx.text(font, l.time(), tx, ty, tab.getTimestampColor(), shadow);
                tx += font.width(l.time());
            }
            gfx.text(font, l.text(), tx, ty, tab.getTextColor(), shadow);
            ty += lineH;
        }
    }

    /**
     * Returns true when the click hit the HUD and should be consumed. In tabbed mode only a left
     * click on the tab bar counts; a click on the panel below, or with another button, returns
     * false. In separate mode only the title strip of a titled tab counts.
     */
    public static boolean onMouseClick(double mx, double my, int button) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || shouldHide(mc)) return false;
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        List<ChatTab> tabs = enabledTabs();
        if (cfg.getHudLayoutMode() == HudLayoutMode.TABBED && !tabs.isEmpty() && button == 0) {
            int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
            int x = cfg.hasCustomTabbedHudPosition() ? (int) (cfg.getTabbedHudX() * sw) : 4;
            int y = cfg.hasCustomTabbedHudPosition() ? (int) (cfg.getTabbedHudY() * sh) : sh - 50 - cfg.getTabbedHudHeight();
            int w = cfg.getTabbedHudWidth(), h = cfg.getTabBarHeight();
            // Clamped as renderTabbed draws it.
            x = Math.max(0, Math.min(sw - w, x));
            y = Math.max(0, Math.min(sh - cfg.getTabbedHudHeight() - h, y));
            if (mx >= x && mx <= x + w && my >= y && my <= y + h) {
                int each = w / tabs.size();
                // The slot is the x offset divided by the common tab width, capped to the last tab
                // because that tab is wider. For w 200 and 3 tabs, offset 199 gives 3, which
                // becomes 2.
                cfg.setActiveTabIndex(Math.min(tabs.size() - 1, Math.max(0, (int) ((mx - x) / each))));
                cfg.save(); return true;
            }
        } else if (cfg.getHudLayoutMode() == HudLayoutMode.SEPARATE_WINDOWS) {
            int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
            for (int i = 0; i < tabs.size(); i++) {
                ChatTab t = tabs.get(i);
                if (!t.isShowTitle()) continue;
                int x = t.hasCustomPosition() ? (int) (t.getHudX() * sw) : 4;
                int y = t.hasCustomPosition() ? (int) (t.getHudY() * sh) : sh - 50 - (t.getHudHeight() + 6) * (i + 1);
                // Clamped as drawPanel draws it.
                x = Math.max(0, Math.min(sw - t.getHudWidth(), x));
                y = Math.max(0, Math.min(sh - t.getHudHeight(), y));
                // Only the title strip is a hit. A left click toggles minimize and a right click
                // clears the tab's messages, and either one also selects the tab and saves.
                if (mx >= x && mx <= x + t.getHudWidth() && my >= y && my <= y + t.getTitleHeight()) {
                    cfg.setActiveTabIndex(i);
                    if (button == 0) t.setMinimized(!t.isMinimized());
                    else if (button == 1) ChatTabRegistry.getInstance().clearTab(t.getName());
                    cfg.save(); return true;
                }
            }
        }
        return false;
    }

    /**
     * Delta is truncated to int, so scrolls below 1 move nothing, and a positive delta (wheel up)
     * shows older lines. The offset is only floored here, and its upper bound is applied at the
     * next draw. Tabbed mode consumes the scroll wherever the pointer is.
     */
    public static boolean onMouseScroll(double mx, double my, double delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || shouldHide(mc)) return false;
        List<ChatTab> tabs = enabledTabs();
        if (tabs.isEmpty()) return false;
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        if (cfg.getHudLayoutMode() == HudLayoutMode.TABBED) {
            // Uses the same capped active index as renderTabbed.
            ChatTab t = tabs.get(Math.min(cfg.getActiveTabIndex(), tabs.size() - 1));
            t.setScrollOffset(Math.max(0, t.getScrollOffset() + (int) delta));
            return true;
        }
        int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
        for (int i = 0; i < tabs.size(); i++) {
            ChatTab t = tabs.get(i);
            int x = t.hasCustomPosition() ? (int) (t.getHudX() * sw) : 4;
            int y = t.hasCustomPosition() ? (int) (t.getHudY() * sh) : sh - 50 - (t.getHudHeight() + 6) * (i + 1);
            x = Math.max(0, Math.min(sw - t.getHudWidth(), x));
            y = Math.max(0, Math.min(sh - t.getHudHeight(), y));
            // The test uses the full panel height and selects the tab under the pointer before
            // scrolling it. When panels overlap, the first matching tab in list order wins.
            if (mx >= x && mx <= x + t.getHudWidth() && my >= y && my <= y + t.getHudHeight()) {
                cfg.setActiveTabIndex(i);
                t.setScrollOffset(Math.max(0, t.getScrollOffset() + (int) delta));
                return true;
            }
        }
        return false;
    }

    public static void nextTab() { changeTab(1); }
    public static void previousTab() { changeTab(-1); }

    /**
     * Steps from the active tab in direction dir, wrapping around, and picks the first tab that
     * has messages. The loop runs size times, so the active tab itself is checked last, and if
     * every tab is empty the index is unchanged. With 4 tabs, going back from 0 gives -1 % 4 = -1,
     * which the next step turns into 3.
     */
    private static void changeTab(int dir) {
        List<ChatTab> tabs = enabledTabs();
        if (tabs.isEmpty()) return;
        ChatFilterConfig c = ExtraChatMod.getConfig();
        int start = Math.min(c.getActiveTabIndex(), tabs.size() - 1);
        for (int step = 1; step <= tabs.size(); step++) {
            int candidate = (start + dir * step) % tabs.size();
            if (candidate < 0) candidate += tabs.size();
            ChatTab tab = tabs.get(candidate);
            if (!ChatTabRegistry.getInstance().getMessages(tab.getName()).isEmpty()) {
                c.setActiveTabIndex(candidate); c.save(); return;
            }
        }
    }

    /**
     * Matches by identity or by name and takes the first hit. A target that is disabled or not
     * available on this server is not in the list, so nothing changes.
     */
    public static void activateTab(ChatTab target) {
        List<ChatTab> tabs = enabledTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) == target || tabs.get(i).getName().equals(target.getName())) {
                ExtraChatMod.getConfig().setActiveTabIndex(i); ExtraChatMod.getConfig().save(); return;
            }
        }
    }

    /**
     * Clears the stored messages of the active tab. The config itself is not changed, so it is not
     * saved.
     */
    public static void clearActiveTab() {
        List<ChatTab> tabs = enabledTabs();
        if (tabs.isEmpty()) return;
        ChatTab t = tabs.get(Math.min(ExtraChatMod.getConfig().getActiveTabIndex(), tabs.size() - 1));
        ChatTabRegistry.getInstance().clearTab(t.getName());
    }

    /**
     * Toggles the active tab between minimized and full size, then saves the config.
     */
    public static void minimizeActiveTab() {
        List<ChatTab> tabs = enabledTabs();
        if (tabs.isEmpty()) return;
        ChatTab t = tabs.get(Math.min(ExtraChatMod.getConfig().getActiveTabIndex(), tabs.size() - 1));
        t.setMinimized(!t.isMinimized()); ExtraChatMod.getConfig().save();
    }

    /**
     * Flips the visibility flag that shouldHide checks first, then saves the config.
     */
    public static void toggleVisibility() {
        ChatFilterConfig c = ExtraChatMod.getConfig(); c.setHudVisible(!c.isHudVisible()); c.save();
    }
}
