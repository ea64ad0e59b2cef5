// Stand-in for Minecraft's NbtIo (intermediary class_2507): reads/writes a compound as a gzipped NBT file.
package net.minecraft;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public final class class_2507 {
    /**
     * Failures surface as UncheckedIOException here, whereas Minecraft's NbtIo methods declare
     * IOException; parent folders are created first.
     */
    public static void write(class_2487 tag, Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                out.writeByte(10);
                out.writeUTF("");
                tag.write(out);
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Null when the file does not exist. */
    public static class_2487 read(Path file) {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("not a compound: " + file);
            in.readUTF();
            return class_2487.read(in);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
