// Stand-in for Minecraft's game window (the game is not served by any registry here): a real GLFW
// window whose context is current on the thread that created it, drawn at a fixed GUI scale.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class Window {
    private static final int WIDTH = 1280, HEIGHT = 720, GUI_SCALE = 2;

    private final long handle;

    public Window() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (is there a display?)");
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft 26.2", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not open the game window");
        GLFW.glfwMakeContextCurrent(handle);
        GLFW.glfwFocusWindow(handle);
        // Waits until the window has the keyboard, so the first key press reaches it.
        for (int i = 0; i < 100 && GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_FOCUSED) == 0; i++) GLFW.glfwWaitEventsTimeout(0.02);
    }

    public long handle() { return handle; }
    public int getGuiScaledWidth() { return WIDTH / GUI_SCALE; }
    public int getGuiScaledHeight() { return HEIGHT / GUI_SCALE; }
}
