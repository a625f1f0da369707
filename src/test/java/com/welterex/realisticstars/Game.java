package com.welterex.realisticstars;

import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsConfig;
import com.welterex.realisticstars.config.StarsSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;

/**
 * Drives the game as the stand-in host runs it: in this JVM (a fresh one for each test class, with the
 * mixin woven in by the agent), or as a process of its own in a game dir of its own.
 */
public final class Game {
    private Game() {
    }

    /**
     * Starts the game on first use, with no saved config; then sets it back to the default settings,
     * no screen, no preview, no queued rebuild, an unturned camera and time 0 after a night frame.
     */
    public static void reset() {
        // Only the first call in a JVM starts the game; the config dir is emptied first so that
        // start finds no leftover stars.json and writes defaults.
        if (class_310.method_1551() == null) {
            deleteTree(FabricLoader.getInstance().getConfigDir());
            Main.start();
        }
        // New settings objects replace whatever an earlier test edited, and saving keeps the file
        // on disk in step, since tests read it back with saved().
        config().stars = new StarsSettings();
        config().bigStar = new BigStarSettings();
        RealisticStarsClient.saveConfig();
        RealisticStarsClient.setBigStarPreviewActive(false);
        // The immediate rebuild also drops any rebuild an earlier test left queued, so rebuild
        // checks start from an empty queue.
        RealisticStarsClient.requestStarGeometryRebuildNow();
        client().method_1507(null);
        // With the camera rotation at identity, the model-view matrices the sky tests compare
        // depend only on the time.
        client().field_1773.method_19418().method_23767().identity();
        // This frame uses up the rebuild above, so a test's first unchanged frame creates no star
        // buffers.
        run("time 0", "frame 1");
    }

    public static class_310 client() {
        return class_310.method_1551();
    }

    public static StarsConfig config() {
        return RealisticStarsClient.getConfig();
    }

    public static class_437 screen() {
        return client().field_1755;
    }

    /** Runs commands as typed into the game; returns what it printed. */
    public static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            out.append(Main.run(command));
        }
        return out.toString();
    }

    /** The open screen's widget with this label. */
    public static class_339 widget(String label) {
        // The label must match exactly, value suffix included (such as "Size: 30.00"); the first
        // match wins.
        return widgets().stream().filter(w -> w.method_25369().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label + " on " + screen().method_25440().getString()));
    }

    /** The open screen's text fields, top to bottom. */
    public static List<class_342> fields() {
        return widgets().stream().filter(class_342.class::isInstance).map(class_342.class::cast).toList();
    }

    /** Clicks and releases the middle of the widget with this label. */
    public static String press(String label) {
        String at = middle(widget(label));
        return run("click " + at, "release " + at);
    }

    /** Presses the mouse on a slider where its value is the given share (0..1), without releasing. */
    public static String slide(class_339 slider, double share) {
        // 4 px are kept clear at each end of the track: at x 100 and width 208, share 0 clicks at
        // 104, share 0.5 at 204 and share 1 at 304.
        return run("click " + (slider.method_46426() + 4 + share * (slider.method_25368() - 8)) + " "
                + (slider.method_46427() + slider.method_25364() / 2));
    }

    /** Clicks a text field and types into it. */
    public static String type(class_342 field, String text) {
        String at = middle(field);
        // The click comes first so that the typed text reaches this field.
        return run("click " + at, "release " + at, "type " + text);
    }

    /** The draws the last command recorded. */
    public static List<RenderPass.Draw> draws() {
        return RenderSystem.getDevice().events().stream().filter(RenderPass.Draw.class::isInstance)
                .map(RenderPass.Draw.class::cast).toList();
    }

    /** The draws the last command recorded whose vertex buffer has this label. */
    public static List<RenderPass.Draw> draws(String vertexBuffer) {
        return draws().stream().filter(d -> d.vertexBuffer().equals(vertexBuffer)).toList();
    }

    /** stars.json as saved in a game dir. */
    public static JsonObject saved(Path gameDir) {
        return JsonParser.parseString(read(gameDir.resolve("config/realisticstars/stars.json"))).getAsJsonObject();
    }

    public static JsonObject saved() {
        return saved(FabricLoader.getInstance().getGameDir());
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An empty game dir of its own, with files written into it: path, content, path, content... */
    public static Path gameDir(String name, String... files) throws IOException {
        // Each run dir sits under runs/ beside the shared game dir, so a launched process never
        // touches the config of the game in this JVM.
        Path dir = FabricLoader.getInstance().getGameDir().resolveSibling("runs").resolve(name);
        deleteTree(dir);
        // Arguments come in path/content pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last path.
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(dir.resolve(files[i]).getParent());
            Files.writeString(dir.resolve(files[i]), files[i + 1]);
        }
        // The dir is created even with no files, because the process is started in it.
        Files.createDirectories(dir);
        return dir;
    }

    /** Starts the game as the README does, in its own process in the game dir; types the input; returns what it printed. */
    public static String launch(Path gameDir, String input) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Only this JVM's -javaagent arguments are passed on, so the child is woven the same way;
        // other JVM options are not copied.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(argument -> argument.startsWith("-javaagent:")).forEach(command::add);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName()));
        Process process = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true).start();
        // Stdin is closed after the input, so the child reaches end of input after the last
        // command.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Output is read to the end before waitFor; with stderr merged into it, waiting first
        // could stall once the pipe buffer fills.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    private static List<class_339> widgets() {
        List<class_339> widgets = new ArrayList<>();
        for (class_364 child : screen().method_25396()) {
            // Every child is cast; a child that is not a class_339 throws ClassCastException here.
            widgets.add((class_339) child);
        }
        return widgets;
    }

    private static String middle(class_339 widget) {
        return (widget.method_46426() + widget.method_25368() / 2) + " " + (widget.method_46427() + widget.method_25364() / 2);
    }

    private static void deleteTree(Path root) {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse path order puts each file before its parent dir, so every dir is already
            // empty when it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
