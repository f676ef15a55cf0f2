package me.ahmad.downs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

/** Runs the plugin in the stand-in server, in a fresh working directory per test, driven by console lines. */
abstract class ServerHarness {
    @TempDir
    Path dir;
    Server server;
    Main console;

    /** Writes the bundled config.yml with path/value pairs changed, as an owner edits it. */
    void config(Object... pathValues) throws IOException {
        File file = file("config.yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < pathValues.length; i += 2) {
            config.set((String) pathValues[i], pathValues[i + 1]);
        }
        config.save(file);
    }

    void start() throws Exception {
        server = new Server(dir.toFile(), null);
        server.enable();
        console = new Main(server);
    }

    @AfterEach
    void stop() {
        if (server != null) server.disable();
        server = null;
    }

    /** Runs console lines and returns what they printed. */
    List<String> run(String... lines) throws InterruptedException {
        int from = server.getOutput().size();
        for (String line : lines) console.run(line);
        return printedSince(from);
    }

    /** Lets the server tick for that many seconds, without waiting. */
    List<String> seconds(int count) {
        int from = server.getOutput().size();
        for (int i = 0; i < count * 20; i++) server.tick();
        return printedSince(from);
    }

    private List<String> printedSince(int from) {
        return List.copyOf(server.getOutput().subList(from, server.getOutput().size()));
    }

    File file(String name) {
        return dir.resolve("plugins/Downs/" + name).toFile();
    }

    String data() throws IOException {
        return Files.readString(file("data.yml").toPath());
    }

    DownsPlugin plugin() {
        return (DownsPlugin) server.getPlugin();
    }

    static String sc(String text) {
        return TextUtil.smallCaps(text);
    }

    /** Whether one printed line holds every part. */
    static boolean has(List<String> out, String... parts) {
        return out.stream().anyMatch(line -> Arrays.stream(parts).allMatch(line::contains));
    }

    static long count(List<String> out, String part) {
        return out.stream().filter(line -> line.contains(part)).count();
    }
}
