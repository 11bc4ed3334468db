/*
 * The Android part of the Maven build, JDK only (run by exec-maven-plugin as a single-file program):
 *  1. copies src/main/java into target/built-sources, leaving out the pom's excluded.sources globs;
 *  2. unpacks the classes of every AAR in target/aars into target/classes (Maven puts no AAR on a class path);
 *  3. compiles the AARs' and the app's resources with Debian's aapt2, links them against framework-res.apk
 *     (API 29) into target/resources.ap_, and writes an R class for the app's packages (all symbols) and
 *     for each library package (the symbols of its R.txt);
 *  4. writes com/android/tools/test_config.properties, through which Robolectric finds the manifest and
 *     the resource table.
 * API-29 framework-res.apk lacks attributes and resources of later APIs: resource folders for API 30 and
 * up are left out of the libraries' copies, and android:lStar (API 31) is dropped from their values; the
 * R field ColorStateListItem_android_lStar that androidx.core reads then points at its lStar twin.
 * Args: basedir, the packages of the app's R classes (colon-separated; the manifest's own package gets
 * none, as no code names it), excluded source globs (white-space separated).
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set once by main before any step runs; every other method resolves its paths against them,
     * so none may be called earlier.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<String> appPackages = new ArrayList<>(List.of(args[1].split(":")));
        List<String> excluded = args.length > 2 ? List.of(args[2].trim().split("\\s+")) : List.of();
        // linkResources needs the map from unpackAars, and the test config names the resources.ap_
        // that linkResources writes; a failing step throws and stops the rest.
        copySources(excluded);
        Map<String, Path> libraries = unpackAars();
        linkResources(appPackages, libraries);
        writeTestConfig();
    }

    static void copySources(List<String> excluded) throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("built-sources");
        // Clearing first leaves no stale or newly excluded files and lets Files.copy, which does
        // not replace here, write without meeting an existing file.
        deleteTree(out);
        List<PathMatcher> matchers = excluded.stream().filter(s -> !s.isEmpty())
                .map(g -> FileSystems.getDefault().getPathMatcher("glob:" + g)).collect(Collectors.toList());
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path rel = src.relativize(f);
                if (matchers.stream().anyMatch(m -> m.matches(rel))) continue;
                Files.createDirectories(out.resolve(rel).getParent());
                Files.copy(f, out.resolve(rel));
            }
        }
    }

    /** Unpacks each AAR once; returns its package name and folder, for those with resources. */
    static Map<String, Path> unpackAars() throws IOException {
        // Ordered by package name, so the -R order and R generation are stable; two AARs with one
        // package keep only the later file name's folder.
        Map<String, Path> libraries = new TreeMap<>();
        Path aars = target.resolve("aars"), classes = target.resolve("classes");
        // Without target/aars nothing is unpacked and the map is empty.
        if (!Files.isDirectory(aars)) return libraries;
        List<Path> list;
        try (Stream<Path> s = Files.list(aars)) { list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : list) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar/" + name);
            // The .done marker is written only after the unpack and class copy finish, so a run
            // that threw leaves none and the next run deletes and redoes the folder.
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unzip(aar, dir, e -> true);
                Files.createDirectories(classes);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
                // All jars unpack into the one target/classes folder and unzip replaces files, so
                // a class found in two jars ends up as the copy unpacked last; module-info.class
                // is left out.
                for (Path jar : jars)
                    // Kotlin finds a library's top-level functions (e.g. workDataOf) through its .kotlin_module file.
                    unzip(jar, classes, e -> (!e.startsWith("META-INF/") || e.endsWith(".kotlin_module")) && !e.endsWith("module-info.class"));
                Files.createFile(dir.resolve(".done"));
            }
            // Each AAR must hold an AndroidManifest.xml, or readString throws; the package is the
            // first package="..." in its text, found by regex and not by parsing XML.
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // An AAR with no package or no R.txt still supplies classes but gets no R class, and
            // its resources are not linked.
            if (m.find() && Files.exists(dir.resolve("R.txt"))) libraries.put(m.group(1), dir);
        }
        return libraries;
    }

    static void linkResources(List<String> appPackages, Map<String, Path> libraries) throws Exception {
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", FRAMEWORK, "--manifest",
                base.resolve("src/main/AndroidManifest.xml").toString(), "-o", target.resolve("resources.ap_").toString(),
                "--auto-add-overlay", "--no-version-vectors", "--output-text-symbols", target.resolve("R.txt").toString()));
        // Library flats go in as -R overlays in package order and the app's flat comes last, so
        // for a resource defined twice the later one wins; --auto-add-overlay lets an overlay add
        // new resources.
        for (Path dir : libraries.values()) {
            Path res = dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path flat = dir.resolve("res.zip");
            // res.zip is a cache: once compiled, later runs link it as is until a redo of the AAR
            // deletes the whole folder.
            if (!Files.exists(flat)) {
                Path copy = dir.resolve("res-api29");
                deleteTree(copy);
                copyLibraryResources(res, copy);
                run("aapt2", "compile", "--dir", copy.toString(), "-o", flat.toString());
            }
            link.add("-R");
            link.add(flat.toString());
        }
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            Path flat = target.resolve("app-res.zip");
            Files.deleteIfExists(flat);
            run("aapt2", "compile", "--dir", appRes.toString(), "-o", flat.toString());
            link.add("-R");
            link.add(flat.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        run(link.toArray(new String[0]));

        Symbols all = Symbols.read(target.resolve("R.txt"));
        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        // The first R written for a package wins: app packages go first, so a library that shares
        // an app package, or a package listed twice, gets no second R.
        Set<String> done = new HashSet<>();
        for (String p : appPackages) if (done.add(p)) writeR(rOut, p, all, all, true);
        // A library's R names only the symbols of its own R.txt, but gives them the ids of the
        // linked table.
        for (Map.Entry<String, Path> lib : libraries.entrySet())
            if (done.add(lib.getKey())) writeR(rOut, lib.getKey(), Symbols.read(lib.getValue().resolve("R.txt")), all, false);
    }

    static void copyLibraryResources(Path res, Path copy) throws IOException {
        // Matches folders with an API qualifier: values-v31 and values-night-v31 give 31 and are
        // skipped, layout-v21 gives 21 and is kept; folders with no -vN always pass.
        Pattern newerApi = Pattern.compile(".*-v(\\d+)(-.*)?$");
        // <macro> (newer aapt2 only) is a compile-time alias: its uses take its value and it is dropped.
        Map<String, String> macros = new HashMap<>();
        // Only a macro whose body is plain text, with no child tags, is matched, and its value is
        // trimmed.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // Definitions are gathered from every XML file, the skipped v30+ folders included, into
        // one map; a name defined twice keeps the one read last.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                Matcher m = macro.matcher(Files.readString(f, StandardCharsets.UTF_8));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : (Iterable<Path>) dirs::iterator) {
                Matcher m = newerApi.matcher(d.getFileName().toString());
                if (m.matches() && Integer.parseInt(m.group(1)) > 29) continue;
                Path outDir = Files.createDirectories(copy.resolve(d.getFileName().toString()));
                try (Stream<Path> files = Files.list(d)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        if (f.toString().endsWith(".xml")) {
                            String xml = Files.readString(f, StandardCharsets.UTF_8);
                            // Repeats until a pass changes nothing, so a macro whose value is
                            // another @macro reference resolves fully; unknown names stay as
                            // written and so do not keep the loop going.
                            for (String before = null; !xml.equals(before); ) {
                                before = xml;
                                Matcher use = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(xml);
                                // quoteReplacement makes a $ or backslash in a macro value appear
                                // literally.
                                xml = use.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
                            }
                            // After expansion the definitions are removed; only the exact
                            // self-closing lStar declaration and text-bodied lStar item forms are
                            // stripped.
                            xml = macro.matcher(xml).replaceAll("")
                                    .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                                    .replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
                            Files.writeString(outDir.resolve(f.getFileName().toString()), xml, StandardCharsets.UTF_8);
                        } else {
                            Files.copy(f, outDir.resolve(f.getFileName().toString()));
                        }
                    }
                }
            }
        }
    }

    /** The symbols of an R.txt: "int type name value" and "int[] styleable name { values }". */
    static class Symbols {
        final Map<String, Map<String, String>> byType = new TreeMap<>();
        static Symbols read(Path file) throws IOException {
            Symbols s = new Symbols();
            for (String line : Files.readAllLines(file)) {
                // The limit of 4 keeps an array's spaced values whole in parts[3]; lines with
                // fewer than four tokens, such as blank ones, are skipped.
                String[] parts = line.trim().split("\\s+", 4);
                if (parts.length < 4) continue;
                // Arrays get a "[]" key prefix so they don't clash with int entries: "int[]
                // styleable Foo { 0x1, 0x2 }" gives key []Foo and value { 0x1, 0x2 }; an empty
                // list gives {  }, still a valid initializer.
                String value = parts[0].equals("int[]") ? "{ " + parts[3].replaceAll("[{}]", "").trim() + " }" : parts[3];
                s.byType.computeIfAbsent(parts[1], k -> new TreeMap<>()).put((parts[0].equals("int[]") ? "[]" : "") + parts[2], value);
            }
            return s;
        }
        String get(String type, String name) {
            Map<String, String> m = byType.get(type);
            return m == null ? null : m.get(name);
        }
    }

    static void writeR(Path out, String pkg, Symbols wanted, Symbols values, boolean isFinal) throws IOException {
        StringBuilder b = new StringBuilder("/* Generated by build/AndroidBuild.java from aapt2's symbols. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        // Final fields with literal values are compile-time constants that javac inlines into the
        // code reading them; library R fields stay non-final.
        String mod = isFinal ? "public static final " : "public static ";
        for (Map.Entry<String, Map<String, String>> type : wanted.byType.entrySet()) {
            b.append("  public static final class ").append(type.getKey()).append(" {\n");
            for (String name : type.getValue().keySet()) {
                String value = values.get(type.getKey(), name);
                if (value == null && name.equals("ColorStateListItem_android_lStar"))
                    value = values.get("styleable", "ColorStateListItem_lStar");
                if (value == null) continue;
                // The "[]" prefix from Symbols.read marks an array and is cut off the field name.
                if (name.startsWith("[]"))
                    b.append("    ").append(mod).append("int[] ").append(name.substring(2)).append(" = ").append(value).append(";\n");
                else
                    b.append("    ").append(mod).append("int ").append(name).append(" = ").append(value).append(";\n");
            }
            b.append("  }\n");
        }
        b.append("}\n");
        Path file = out.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, b.toString());
    }

    static String manifestPackage() throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
        // A manifest with no package attribute fails the build at this last step, after the
        // resources are linked.
        if (!m.find()) throw new IOException("no package in the manifest");
        return m.group(1);
    }

    static void writeTestConfig() throws IOException {
        // Written under test-classes, so it sits on the test class path; the paths in it are
        // absolute, as base is.
        Path file = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + manifestPackage() + "\n");
    }

    static void run(String... cmd) throws Exception {
        // inheritIO sends aapt2's output to the build's console; a nonzero exit throws with the
        // command cut to 300 characters.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd).substring(0, Math.min(300, String.join(" ", cmd).length())));
    }

    interface Filter { boolean keep(String entry); }

    static void unzip(Path zip, Path out, Filter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                Path f = out.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves out, such as ../x, is skipped rather than
                // written.
                if (!f.startsWith(out)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each path before its parent, whose name is its prefix, so every
            // folder is empty when deleted; a missing dir is a no-op.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
