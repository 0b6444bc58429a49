package com.mimelia.mitemodupdater.update;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A game folder (made the JVM's user.dir) and a static file server on 127.0.0.1 for the index and jars.
 */
final class GameFixture implements AutoCloseable {

    final Path dir;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    GameFixture(Path dir) throws IOException {
        this.dir = dir;
        System.setProperty("user.dir", dir.toString());
        Files.createDirectories(dir.resolve("mods"));
        Files.createDirectories(dir.resolve("config"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void saveConfig(String json) throws IOException {
        Files.writeString(dir.resolve("config/MITE Mod Updater.json"), json);
    }

    /**
     * A jar holding the given fabric.mod.json (none when null) and a content.txt.
     */
    static byte[] jar(String modJson, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (modJson != null) {
                zip.putNextEntry(new ZipEntry("fabric.mod.json"));
                zip.write(modJson.getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry("content.txt"));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static String sha256(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /**
     * Everything printed to standard output from now on goes to the returned buffer.
     */
    static ByteArrayOutputStream captureOut() {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        return captured;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50L);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
