/*
 * Gives ModMenu a config-screen factory that creates an ExtraChatConfigScreen, passing the screen
 * ModMenu supplies as its parent.
 */
package dev.storm.extrachat.gui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ModMenu integration — registers the Extra Chat config screen.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new ExtraChatConfigScreen(parent);
    }
}
