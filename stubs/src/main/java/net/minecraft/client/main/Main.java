// Stand-in for Minecraft 1.21.11's client main: starts the client, calls every "client" entrypoint
// and builds the sky renderer, then reads one command a line from standard input and prints what
// each did, until end of input or "quit". The working directory is the game dir (config/, mods/).
package net.minecraft.client.main;

import com.mojang.blaze3d.systems.RenderSystem;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11697;
import net.minecraft.class_11909;
import net.minecraft.class_12131;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_9975;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final String COMMANDS = "commands: key <name>, tick [n], time <t>, frame <starBrightness>, "
            + "click <x> <y>, drag <x> <y>, release <x> <y>, type <text>, screen, modmenu, quit";

    private static class_310 client;
    private static class_9975 sky;
    private static double mouseX;
    private static double mouseY;

    private Main() {
    }

    /**
     * The launch arguments are ignored here, whereas Minecraft's own main parses them for options
     * such as the game directory and user name.
     */
    public static void main(String[] args) throws IOException {
        System.out.print(start());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.print(run(line));
            System.out.flush();
        }
    }

    /** Starts the game as Minecraft does with Fabric; returns what it printed. */
    public static String start() {
        client = new class_310();
        for (ClientModInitializer initializer : FabricLoader.getInstance()
                .getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        sky = new class_9975(client.method_1531(), new class_11697());
        return "started; " + COMMANDS + "\n" + events();
    }

    /** Runs one command line; returns what it printed. Its GPU events stay in RenderSystem.getDevice() until the next. */
    public static String run(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String[] args = words.length > 1 ? words[1].split("\\s+") : new String[0];
        StringBuilder out = new StringBuilder();
        class_437 before = client.field_1755;
        RenderSystem.getDevice().events().clear();
        try {
            switch (words[0]) {
                case "" -> { }
                case "key" -> key(args[0], out);
                case "tick" -> {
                    int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        client.tick();
                    }
                    out.append("time ").append(client.field_1687.method_75260()).append('\n');
                }
                case "time" -> {
                    client.field_1687.setTime(Long.parseLong(args[0]));
                    out.append("time ").append(client.field_1687.method_75260()).append('\n');
                }
                case "frame" -> frame(Float.parseFloat(args[0]));
                case "click", "drag", "release" -> mouse(words[0], Double.parseDouble(args[0]),
                        Double.parseDouble(args[1]), out);
                case "type" -> type(words.length > 1 ? words[1] : "", out);
                case "screen" -> describeScreen(out);
                case "modmenu" -> {
                    for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                        client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
                    }
                }
                default -> out.append("unknown command; ").append(COMMANDS).append('\n');
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            out.append("bad arguments; ").append(COMMANDS).append('\n');
        }
        if (client.field_1755 != before) {
            out.append("screen: ").append(title(client.field_1755)).append('\n');
        }
        return out.append(events()).toString();
    }

    private static void key(String name, StringBuilder out) {
        int code = name.equalsIgnoreCase("esc") ? GLFW.GLFW_KEY_ESCAPE
                : name.length() == 1 && Character.isLetter(name.charAt(0)) ? Character.toUpperCase(name.charAt(0)) : -1;
        if (code < 0) {
            out.append("unknown key ").append(name).append('\n');
        } else if (client.field_1755 != null) {
            if (code == GLFW.GLFW_KEY_ESCAPE) {
                client.field_1755.method_25419();
            }
        } else {
            for (class_304 binding : client.field_1690.allKeys) {
                if (binding.code() == code) {
                    binding.press();
                    out.append("pressed ").append(binding.translationKey()).append('\n');
                }
            }
        }
    }

    private static void frame(float starBrightness) {
        long time = client.field_1687.method_75260();
        float skyAngle = (float) (Math.floorMod(time, 24000L) / 24000.0 * Math.PI * 2.0);
        class_12131 moonPhase = class_12131.values()[(int) Math.floorMod(time / 24000L, 8L)];
        sky.method_62307(new class_4587(), skyAngle, skyAngle, skyAngle, moonPhase, 1.0F, starBrightness);
        if (client.field_1755 != null) {
            class_332 context = new class_332();
            client.field_1755.method_25420(context, (int) mouseX, (int) mouseY, 0.0F);
            client.field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0.0F);
        }
    }

    private static void mouse(String action, double x, double y, StringBuilder out) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.append("no screen\n");
            return;
        }
        class_11909 click = new class_11909(x, y, 0);
        switch (action) {
            case "click" -> screen.method_25402(click, false);
            case "drag" -> screen.method_25403(click, x - mouseX, y - mouseY);
            default -> screen.method_25406(click);
        }
        mouseX = x;
        mouseY = y;
    }

    private static void type(String text, StringBuilder out) {
        if (client.field_1755 != null && client.field_1755.method_25399() instanceof class_342 field) {
            field.method_1852(text);
            out.append("field: ").append(field.method_1882()).append('\n');
        } else {
            out.append("no text field focused\n");
        }
    }

    private static void describeScreen(StringBuilder out) {
        class_437 screen = client.field_1755;
        out.append("screen: ").append(title(screen)).append('\n');
        if (screen == null) {
            return;
        }
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget) {
                String kind = widget instanceof class_357 ? "slider" : widget instanceof class_342 ? "field" : "button";
                String label = widget instanceof class_342 field ? field.method_1882() : widget.method_25369().getString();
                out.append(String.format(Locale.ROOT, "  %s at %d,%d size %dx%d \"%s\"%s%n", kind, widget.method_46426(),
                        widget.method_46427(), widget.method_25368(), widget.method_25364(), label,
                        widget.field_22764 ? "" : " (hidden)"));
            }
        }
    }

    private static String title(class_437 screen) {
        return screen == null ? "none" : screen.method_25440().getString();
    }

    /** What the GPU stand-in recorded for this command: buffers created and closed, draws, texts. */
    private static String events() {
        StringBuilder out = new StringBuilder();
        RenderSystem.getDevice().events().forEach(event -> out.append(event).append('\n'));
        return out.toString();
    }
}
