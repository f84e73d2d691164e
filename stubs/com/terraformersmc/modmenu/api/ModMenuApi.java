// Stand-in for Mod Menu's entrypoint type (not served by any registry here).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
