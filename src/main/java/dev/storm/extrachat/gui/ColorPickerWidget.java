/*
 * Edits one ARGB color as hue, saturation, value and alpha, drawn as a clickable swatch plus an
 * optional popup with a hue ring, a saturation/value square and an alpha bar. render draws the
 * swatch every frame and, while the popup is open, works out where the popup sits and stores that
 * position for the mouse handlers. mouseClicked picks which control a press hits and sets a drag
 * flag, mouseDragged keeps feeding that control, and mouseReleased clears the flags. Every edit
 * goes through fireChange, which packs the current HSV and alpha back into ARGB and passes it to
 * the callback.
 */
package dev.storm.extrachat.gui;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Inline HSV color wheel picker. It draws directly into the mod GUI through
 * GuiGraphicsExtractor calls, so no extra Screen is needed.
 *
 * Layout (relative to popup top-left):
 *
 *  ┌─────────────────────────────────┐
 *  │   hue ring around S/V square    │
 *  │   alpha bar                     │
 *  │   #RRGGBB  R:___  G:___  B:___  │
 *  └─────────────────────────────────┘
 */
public class ColorPickerWidget {

    // Sizes
    private static final int POP_W    = 180;
    /**
     * The ring covers radii 48 to 68 around the popup's wheel centre.
     */
    private static final int WHEEL_R  = 68;
    private static final int WHEEL_IR = 48;
    /**
     * The square's half-diagonal is about 47.4 px (33.5 times the square root of 2), so all of it
     * fits inside the ring's inner radius of 48 and the ring and square hit tests cannot both
     * match one click.
     */
    private static final int SV_SIZE  = 67;
    private static final int ALPHA_H  = 10;
    private static final int PAD      = 8;
    /**
     * The layout needs 8 top padding, a 136 px wheel diameter and 8 padding to reach the alpha bar
     * at 152, then 10 for the bar and a text row starting at 166, all inside this height.
     */
    private static final int POP_H    = 192;

    // State
    private final int swatchX, swatchY, swatchW, swatchH;
    private final Font font;
    private final IntConsumer onColorChange;

    private boolean open    = false;
    /**
     * Hue is a fraction of a full turn in [0, 1); sat and val run from 0 to 1; alpha is 0 to 255.
     */
    private float hue       = 0f;
    private float sat       = 1f;
    private float val       = 1f;
    private int alpha       = 0x80;

    /**
     * A press sets at most one of these, and mouseReleased clears all three together.
     */
    private boolean draggingWheel = false;
    private boolean draggingSV    = false;
    private boolean draggingAlpha = false;

    /**
     * Only render sets these, so the mouse handlers use the position from the last frame drawn
     * while the popup was open.
     */
    private int popX, popY; // computed each frame

    public ColorPickerWidget(int swatchX, int swatchY, int swatchW, int swatchH,
                              int initialColor, Font font,
                              IntConsumer onColorChange) {
        this.swatchX       = swatchX;
        this.swatchY       = swatchY;
        this.swatchW       = swatchW;
        this.swatchH       = swatchH;
        this.font          = font;
        this.onColorChange = onColorChange;
        // The initial color is split into HSV here, so a gray or black input gives a hue of 0.
        fromARGB(initialColor);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public boolean isOpen()         { return open; }
    public void open()              { this.open = true; }
    public void close()             { this.open = false; }
    public void toggle()            { this.open = !this.open; }
    public int getColor()           { return toARGB(); }
    public void setColor(int argb)  { fromARGB(argb); }

    // -------------------------------------------------------------------------
    // Render
    // -------------------------------------------------------------------------

    public void render(GuiGraphicsExtractor gfx, int screenW, int screenH, int mouseX, int mouseY) {
        // Always render the swatch button
        int argb = toARGB();
        // The swatch is drawn opaque first, then two grey quadrants, then the color with its real
        // alpha on top, so the grey corners show how transparent the color is.
        gfx.fill(swatchX, swatchY, swatchX + swatchW, swatchY + swatchH, 0xFF000000 | argb);
        // Checkerboard transparency hint (just a tiny one)
        gfx.fill(swatchX, swatchY, swatchX + swatchW/2, swatchY + swatchH/2, 0xFFAAAAAA);
        gfx.fill(swatchX + swatchW/2, swatchY + swatchH/2, swatchX + swatchW, swatchY + swatchH, 0xFFAAAAAA);
        gfx.fill(swatchX, swatchY, swatchX + swatchW, swatchY + swatchH, argb);
        gfx.outline(swatchX, swatchY, swatchW, swatchH, open ? 0xFFFFFFFF : 0xFF888888);

        // When closed, only the swatch is drawn and popX/popY keep their last values.
        if (!open) return;

        // Popup
        popX = swatchX;
        popY = swatchY + swatchH + 2;
        // Keep popup on screen
        if (popX + POP_W > screenW - 4) popX = screenW - POP_W - 4;
        // If the popup would run off the bottom, it moves above the swatch: with swatchY 100 it
        // starts at 100 - 192 - 2 = -94.
        if (popY + POP_H > screenH - 4) popY = swatchY - POP_H - 2;

        // Background
        gfx.fill(popX, popY, popX + POP_W, popY + POP_H, 0xFF1A1A1A);
        gfx.outline(popX, popY, POP_W, POP_H, 0xFF555555);

        // The wheel centre is 90 px in from the popup's left edge and 76 px (PAD + WHEEL_R) down
        // from its top; mouseClicked and mouseDragged repeat this formula, so the three must
        // match.
        int cx = popX + POP_W / 2;
        int cy = popY + PAD + WHEEL_R;

        renderHueRing(gfx, cx, cy);
        renderSVSquare(gfx, cx, cy);

        // Alpha bar
        int axStart = popX + PAD;
        int axEnd   = popX + POP_W - PAD;
        // The alpha bar starts 8 px below the ring's bottom edge.
        int ay = cy + WHEEL_R + PAD;
        renderAlphaSlider(gfx, axStart, ay, axEnd - axStart);

        // Hex + RGB labels
        int r  = (argb >> 16) & 0xFF;
        int g  = (argb >>  8) & 0xFF;
        int b  =  argb        & 0xFF;
        // The hex and R/G/B labels leave out alpha.
        String hex = String.format("#%02X%02X%02X", r, g, b);
        gfx.text(font, hex, popX + PAD, ay + ALPHA_H + 4, 0xFFCCCCCC, false);
        gfx.text(font, "R:" + r, popX + PAD + 68, ay + ALPHA_H + 4, 0xFFFF8888, false);
        gfx.text(font, "G:" + g, popX + PAD + 102, ay + ALPHA_H + 4, 0xFF88FF88, false);
        gfx.text(font, "B:" + b, popX + PAD + 136, ay + ALPHA_H + 4, 0xFF8888FF, false);
    }

    /** Draw a hue ring as 60 colored radial bands of 2px dots */
    private void renderHueRing(GuiGraphicsExtractor gfx, int cx, int cy) {
        // Sixty steps give one band every 6 degrees, each colored with its starting hue at full
        // saturation and value.
        int steps = 60;
        for (int i = 0; i < steps; i++) {
            float a0 = (float)i     / steps * (float)(Math.PI * 2);
            float a1 = (float)(i+1) / steps * (float)(Math.PI * 2);
            float hue0 = (float)i / steps;
            int col = hsvToRGB(hue0, 1f, 1f) | 0xFF000000;
            // Draw as radial band at the step's middle angle using small rects
            float am = (a0+a1)/2f;
            // Each band is a line of 2x2 dots along the middle angle, one per radius from 49 to
            // 68.
            for (int r = WHEEL_IR + 1; r <= WHEEL_R; r++) {
                int px = cx + (int)(Math.cos(am) * r);
                int py = cy + (int)(Math.sin(am) * r);
                gfx.fill(px-1, py-1, px+1, py+1, col);
            }
        }
        // Hue indicator
        float hueAngle = hue * (float)(Math.PI * 2);
        // The marker sits midway across the ring, at radius (48 + 68) / 2 = 58.
        int hueR = (WHEEL_IR + WHEEL_R) / 2;
        int hx = cx + (int)(Math.cos(hueAngle) * hueR);
        int hy = cy + (int)(Math.sin(hueAngle) * hueR);
        gfx.fill(hx-4, hy-4, hx+4, hy+4, 0xFF000000);
        gfx.fill(hx-3, hy-3, hx+3, hy+3, 0xFFFFFFFF);
        gfx.fill(hx-2, hy-2, hx+2, hy+2, hsvToRGB(hue, 1f, 1f) | 0xFF000000);
    }

    /** Draw SV square: horizontal = sat, vertical = val */
    private void renderSVSquare(GuiGraphicsExtractor gfx, int cx, int cy) {
        int half = SV_SIZE / 2;
        int sx = cx - half, sy = cy - half;
        int sw = SV_SIZE, sh = SV_SIZE;

        // Render as NxN pixel blocks for performance (each 4px block)
        int grid = 16;
        // 67 / 16 gives 4 px cells, and each fill runs 1 px wider and taller so neighbouring cells
        // overlap and leave no seams.
        int cw = sw / grid, ch = sh / grid;
        for (int xi = 0; xi < grid; xi++) {
            for (int yi = 0; yi < grid; yi++) {
                // Saturation rises left to right and value falls top to bottom, both reaching
                // exactly 0 and 1 at the outer cells because the divisor is grid - 1.
                float s = (float)xi / (grid-1);
                float v = 1f - (float)yi / (grid-1);
                int col = hsvToRGB(hue, s, v) | 0xFF000000;
                gfx.fill(sx + xi*cw, sy + yi*ch, sx + xi*cw + cw + 1, sy + yi*ch + ch + 1, col);
            }
        }

        // Cursor
        int cvx = sx + (int)(sat * sw);
        int cvy = sy + (int)((1f - val) * sh);
        // The cursor is clamped 2 px inside the square, so it stays visible at sat or val of 0 and
        // 1.
        cvx = Math.max(sx+2, Math.min(sx+sw-2, cvx));
        cvy = Math.max(sy+2, Math.min(sy+sh-2, cvy));
        gfx.fill(cvx-4, cvy-4, cvx+4, cvy+4, 0xFF000000);
        gfx.fill(cvx-3, cvy-3, cvx+3, cvy+3, 0xFFFFFFFF);
    }

    /** Alpha bar with checkerboard background and a semi-transparent color overlay */
    private void renderAlphaSlider(GuiGraphicsExtractor gfx, int ax, int ay, int aw) {
        // Checkerboard
        int cellW = 8;
        for (int i = 0; i < aw/cellW; i++) {
            int col = (i%2==0) ? 0xFFAAAAAA : 0xFF666666;
            gfx.fill(ax + i*cellW, ay, ax + i*cellW + cellW, ay + ALPHA_H, col);
        }
        // Current color at fixed partial alpha
        int opaqueColor = hsvToRGB(hue, sat, val) | 0xFF000000;
        // The overlay always uses alpha 0x88 whatever the chosen alpha is, so the bar shows the
        // hue and not the current transparency.
        gfx.fill(ax, ay, ax + aw, ay + ALPHA_H, (opaqueColor & 0x00FFFFFF) | 0x88000000);

        // Cursor
        int tx = ax + (int)((alpha / 255f) * aw);
        gfx.fill(tx-3, ay-1, tx+3, ay+ALPHA_H+1, 0xFF000000);
        gfx.fill(tx-2, ay,   tx+2, ay+ALPHA_H,   0xFFFFFFFF);
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    /** Returns true if the event was consumed */
    public boolean mouseClicked(double mx, double my, int button) {
        // Swatch button
        if (mx >= swatchX && mx < swatchX+swatchW && my >= swatchY && my < swatchY+swatchH) {
            // A click on the swatch toggles the popup, even while it is open, before any popup hit
            // test runs.
            toggle();
            return true;
        }
        if (!open) return false;

        // Inside popup?
        if (mx < popX || mx >= popX+POP_W || my < popY || my >= popY+POP_H) {
            // A click outside closes the popup but returns false so the screen still handles it.
            open = false;
            return false; // let other elements handle the click
        }

        int cx = popX + POP_W / 2;
        int cy = popY + PAD + WHEEL_R;
        int ay = cy + WHEEL_R + PAD;
        int axStart = popX + PAD;
        int aw = POP_W - PAD*2;

        // Alpha slider
        if (my >= ay && my < ay+ALPHA_H) {
            draggingAlpha = true;
            updateAlpha(mx, axStart, aw);
            return true;
        }

        // Hue ring
        double dx = mx - cx, dy = my - cy;
        double dist = Math.sqrt(dx*dx + dy*dy);
        // A hit is decided by distance from the wheel centre, so the whole ring between radii 48
        // and 68 responds, including the 2 px edge of the drawn dots.
        if (dist >= WHEEL_IR && dist <= WHEEL_R) {
            draggingWheel = true;
            updateHue(mx, my, cx, cy);
            return true;
        }

        // SV square
        int half = SV_SIZE / 2;
        // The hit area is 66 px wide because half is rounded down to 33, one pixel less than the
        // drawn square.
        if (mx >= cx-half && mx < cx+half && my >= cy-half && my < cy+half) {
            draggingSV = true;
            updateSV(mx, my, cx, cy);
            return true;
        }

        // Clicks on empty popup space change nothing but are still consumed.
        return true; // Inside popup, consume to prevent screen click-through
    }

    public boolean mouseDragged(double mx, double my) {
        if (!open) return false;
        int cx = popX + POP_W / 2;
        int cy = popY + PAD + WHEEL_R;
        // A drag starts only from mouseClicked, so the flag order here only matters if more than
        // one is set.
        if (draggingWheel) { updateHue(mx, my, cx, cy); return true; }
        if (draggingSV)    { updateSV(mx, my, cx, cy);   return true; }
        if (draggingAlpha) { updateAlpha(mx, popX + PAD, POP_W - PAD*2); return true; }
        return false;
    }

    public boolean mouseReleased(double mx, double my) {
        // The release is never consumed, so the caller can still pass it on.
        draggingAlpha = draggingSV = draggingWheel = false;
        return false;
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private void updateHue(double mx, double my, int cx, int cy) {
        // atan2 returns -pi to pi, so dividing by a full turn gives -0.5 to 0.5, and negative
        // values wrap up by 1. Screen y grows downward, so hue grows clockwise, matching
        // renderHueRing.
        hue = (float)(Math.atan2(my - cy, mx - cx) / (Math.PI * 2));
        if (hue < 0) hue += 1f;
        fireChange();
    }

    private void updateSV(double mx, double my, int cx, int cy) {
        int half = SV_SIZE / 2;
        // Positions are measured from the square's left and top edges: a point 33.5 px right of
        // the left edge gives sat 0.5, and values outside the square clamp to 0 or 1.
        sat = (float) Math.max(0, Math.min(1, (mx - (cx - half)) / SV_SIZE));
        val = (float) Math.max(0, Math.min(1, 1.0 - (my - (cy - half)) / SV_SIZE));
        fireChange();
    }

    private void updateAlpha(double mx, int axStart, int aw) {
        // With aw 164, a point 82 px right of the bar start gives 127.5, truncated to 127.
        alpha = (int) Math.max(0, Math.min(255, ((mx - axStart) / aw) * 255));
        fireChange();
    }

    private void fireChange() { onColorChange.accept(toARGB()); }

    /**
     * Alpha goes in the top byte and the HSV result is masked to its low 24 bits.
     */
    private int toARGB() { return (alpha << 24) | (hsvToRGB(hue, sat, val) & 0x00FFFFFF); }

    private void fromARGB(int argb) {
        alpha = (argb >> 24) & 0xFF;
        // An input alpha of 0, such as a plain 0xRRGGBB value, is read as 0x80, so this method
        // never sets a fully transparent alpha.
        if (alpha == 0) alpha = 0x80;
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        float[] hsv = rgbToHSV(r, g, b);
        hue = hsv[0]; sat = hsv[1]; val = hsv[2];
    }

    // -------------------------------------------------------------------------
    // Math
    // -------------------------------------------------------------------------

    private static int hsvToRGB(float h, float s, float v) {
        // With no saturation the hue is ignored and all three channels equal the value.
        if (s == 0f) { int c=(int)(v*255); return (c<<16)|(c<<8)|c; }
        // For example, h 0.5, s 1, v 1 gives hh 3, i 3 and ff 0, so p = 0, q = 1 and t = 0; case 3
        // then gives r 0, g 1, b 1, which is 0x00FFFF. A hue of exactly 1 wraps to 0.
        float hh = (h % 1f) * 6f;
        int i = (int)hh;
        float ff = hh - i;
        float p = v*(1-s), q = v*(1-s*ff), t = v*(1-s*(1-ff));
        float r,g,b;
        switch(i){case 0:r=v;g=t;b=p;break;case 1:r=q;g=v;b=p;break;
                  case 2:r=p;g=v;b=t;break;case 3:r=p;g=q;b=v;break;
                  case 4:r=t;g=p;b=v;break;default:r=v;g=p;b=q;break;}
        // Each channel is truncated, not rounded, so a round trip through rgbToHSV can lose one
        // step.
        return ((int)(r*255)<<16)|((int)(g*255)<<8)|(int)(b*255);
    }

    private static float[] rgbToHSV(int r, int g, int b) {
        float rf=r/255f, gf=g/255f, bf=b/255f;
        float max=Math.max(rf,Math.max(gf,bf)), min=Math.min(rf,Math.min(gf,bf));
        float d=max-min, h=0, s=max==0?0:d/max, v=max;
        if (d!=0) {
            // For 255, 128, 0: max is red and d is 1, so h = 0.502, divided by 6 gives about
            // 0.084, with s 1 and v 1.
            if(max==rf) h=((gf-bf)/d)%6; else if(max==gf) h=(bf-rf)/d+2; else h=(rf-gf)/d+4;
            h/=6f; if(h<0) h+=1f;
        }
        return new float[]{h,s,v};
    }
}
