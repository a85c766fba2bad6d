/*
 * Copies the .class files out of Android library archives into the Maven output folders, so that
 * plain Java compilation and the tests can see them. main takes the target folder as args[0] and
 * runs unpack twice, main archives first. The archive file names returned by the first pass become
 * the skip set of the second, so an AAR found in both folders is written only to target/classes.
 * unpack opens each .aar as a zip and hands unjar a stream over every matching nested jar.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/** Build step: puts the classes of each AAR (classes.jar and libs/*.jar) that Maven copied
 *  to target/aars/main into target/classes, and those only the tests bring into target/test-classes. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[0]);
        Set<String> main = unpack(target.resolve("aars/main"), target.resolve("classes"), Collections.emptySet());
        unpack(target.resolve("aars/test"), target.resolve("test-classes"), main);
    }

    static Set<String> unpack(Path aars, Path out, Set<String> skip) throws IOException {
        Set<String> names = new HashSet<>();
        if (!Files.isDirectory(aars)) return names;
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : dir) {
                String name = aar.getFileName().toString();
                names.add(name);
                if (skip.contains(name)) continue;
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // The wrapper reads the outer stream's current entry, which ends where
                            // that entry ends, so the nested jar is read in place with no
                            // temporary file. It is left unclosed because closing it would close
                            // the AAR stream.
                            unjar(new ZipInputStream(zip), out);
                        }
                    }
                }
            }
        }
        return names;
    }

    static void unjar(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path file = out.resolve(e.getName()).normalize();
            // An entry whose normalized path would leave out through .. segments is not written.
            if (!file.startsWith(out)) continue;
            Files.createDirectories(file.getParent());
            // Files.copy reads only to the end of the current entry. A class already written by an
            // earlier jar or AAR is overwritten.
            Files.copy(jar, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
