// Stand-in for Minecraft 1.21.11's TextRenderer (class_327): every character is 6 pixels wide.
package net.minecraft;

public class class_327 {
    /** Width of a text. */
    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }
}
