package dev.storm.extrachat;

import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.hud.ExtraChatHud;
import dev.storm.extrachat.hud.ExtraChatInputHandler;
import dev.storm.extrachat.hud.KeybindHandler;

import java.time.LocalTime;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class ExtraChatMod implements ClientModInitializer {
    public static final String MOD_ID = "extrachat";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * This is null until onInitializeClient runs, and it is replaced wholesale by reloadConfig.
     */
    private static ChatFilterConfig config;

    @Override
    public void onInitializeClient() {
        LOGGER.info("[ExtraChat] Initializing v1.0.0 for Minecraft 26.2...");
        // The config has to load before the handlers are registered, because every handler reads
        // it.
        config = ChatFilterConfig.loadOrCreate();
        registerMessageEvents();
        ExtraChatHud.register();
        KeybindHandler.register();
        ExtraChatInputHandler.register();
        LOGGER.info("[ExtraChat] Loaded {} tab(s).", config.getTabs().size());
    }

    private void registerMessageEvents() {
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, game, sender, type, ts) -> shouldShowInVanilla(message));
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Overlay (action bar) messages are always shown and never routed into tabs.
            if (overlay) return true;
            return shouldShowInVanilla(message);
        });
        // A message rejected by an ALLOW handler fires the CANCELED event instead, so registering
        // both routes hidden and shown messages alike.
        ClientReceiveMessageEvents.CHAT.register((message, game, sender, type, ts) -> routeMessage(message));
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> { if (!overlay) routeMessage(message); });
        ClientReceiveMessageEvents.CHAT_CANCELED.register((message, game, sender, type, ts) -> routeMessage(message));
        ClientReceiveMessageEvents.GAME_CANCELED.register((message, overlay) -> { if (!overlay) routeMessage(message); });
    }

    /**
     * Returns true if the message should also appear in the vanilla chat HUD.
     * The first enabled tab that matches the message decides: the message is
     * suppressed unless that tab has opted into showInAll.
     */
    private boolean shouldShowInVanilla(Component message) {
        String plain = message.getString();
        for (ChatTab tab : config.getTabs()) {
            if (!tab.isEnabled() || !tab.isAvailableOnServer(ServerContext.currentAddress())) continue;
            if (tab.accepts(plain)) return tab.isShowInAll();
        }
        // A message that no tab claims stays in vanilla chat.
        return true;
    }

    private void routeMessage(Component message) {
        String plain = message.getString();
        // One unit per 50 ms game tick since midnight, so the value fits an int and reads back as
        // the time of day.
        int time = (int)(LocalTime.now().toNanoOfDay() / 50_000_000L);
        // Appends the message to the first matching tab's stored history.
        ChatTabRegistry.getInstance().route(plain, message, time);
    }

    public static ChatFilterConfig getConfig() { return config; }
    public static void reloadConfig() {
        config = ChatFilterConfig.loadOrCreate();
        // Histories are dropped because renamed or re-ruled tabs would otherwise keep messages
        // they no longer match.
        ChatTabRegistry.getInstance().clearAll();
    }
}
