/*
 * main makes one pass per scope over the sorted AARs, and one pass over each AAR's entries. The
 * compiled resource zips and R packages it collects feed a single aapt2 link command, built flag
 * by flag. Every tool goes through run, so the first failing step throws and nothing after it is
 * written, including the Robolectric properties. Compiled library zips under target/aapt persist
 * between runs, while app.zip and the R sources are rebuilt each time.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by Maven at generate-sources): puts the classes of the AARs that
 * maven-dependency-plugin copied to target/aar/{main,test} onto the class path
 * (target/classes, target/test-classes), links the app's and the libraries' resources
 * with aapt2 into target/resources.ap_ (R classes for the libraries' packages go to
 * target/generated-sources/r) and tells Robolectric where the table, the manifest and
 * the assets are.
 *
 * Usage: java AndroidPrepare.java <project dir> <framework-res.apk>
 */
public class AndroidPrepare {
    /** Packages of this project whose R class aapt writes (the others are hand-written). */
    static final List<String> OWN_R_PACKAGES = List.of("com.misarel.hei.community");

    /**
     * Fewer than two arguments end in ArrayIndexOutOfBoundsException; args[1] is passed to aapt2
     * as -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String framework = args[1];
        Path target = base.resolve("target");
        Path aapt = target.resolve("aapt");
        Files.createDirectories(aapt);
        List<String> libZips = new ArrayList<>();
        Set<String> rPackages = new TreeSet<>();
        for (String scope : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar").resolve(scope);
            Path out = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(out);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) {
                ds.forEach(aars::add);
            }
            // Sorting makes runs repeatable: jar entries of later AARs overwrite equal paths, and
            // their zips come later in the link, where the last conflicting -R wins.
            Collections.sort(aars);
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                // the test scope's copy also holds the main AARs
                if (scope.equals("test") && Files.exists(target.resolve("aar/main").resolve(aar.getFileName()))) continue;
                Path res = aapt.resolve("res").resolve(name);
                String pkg = null;
                boolean hasRes = false;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("AndroidManifest.xml")) {
                            // Only the first package attribute counts; without one pkg stays null,
                            // and the library is neither linked nor given an R class.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                            if (m.find()) pkg = m.group(1);
                        } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unpackJar(zip.getInputStream(e), out);
                        } else if (n.startsWith("res/") && !e.isDirectory() && scope.equals("main")) {
                            hasRes = true;
                            // The entry keeps its res/ prefix, so files land in
                            // aapt/res/<name>/res, which is the directory the compile step below
                            // resolves.
                            Path p = res.resolve(n);
                            Files.createDirectories(p.getParent());
                            try (InputStream in = zip.getInputStream(e)) {
                                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
                if (pkg != null && hasRes) {
                    // does any class of this library refer to its own R?
                    if (refersToR(aar, pkg)) rPackages.add(pkg);
                    Path zipOut = aapt.resolve(name + ".zip");
                    // An existing zip is reused, so a changed AAR under the same file name keeps
                    // its old resources until target/aapt is cleared.
                    if (!Files.exists(zipOut)) {
                        run("aapt2", "compile", "--dir", res.resolve("res").toString(), "-o", zipOut.toString());
                    }
                    libZips.add(zipOut.toString());
                }
            }
        }
        Path appZip = aapt.resolve("app.zip");
        Files.deleteIfExists(appZip);
        Path appRes = base.resolve("src/main/res");
        // Every zip is given as an -R overlay, so --auto-add-overlay is needed for them to add new
        // resources rather than only override existing ones.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("resources.ap_").toString(),
                "-I", framework, "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--no-version-vectors"));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            link.add("-A");
            link.add(assets.toString());
        }
        // Libraries are listed before the app, so on a conflict the app's resource wins.
        for (String libZip : libZips) {
            link.add("-R");
            link.add(libZip);
        }
        if (Files.isDirectory(appRes)) {
            run("aapt2", "compile", "--dir", appRes.toString(), "-o", appZip.toString());
            link.add("-R");
            link.add(appZip.toString());
        }
        // OWN_R_PACKAGES is non-empty, so the check below always passes.
        rPackages.addAll(OWN_R_PACKAGES);
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        if (!rPackages.isEmpty()) {
            // The sorted set's first package becomes --custom-package and the rest are joined with
            // ':'. For example, {a.lib, com.misarel.hei.community} gives --custom-package a.lib
            // --extra-packages com.misarel.hei.community.
            Iterator<String> it = rPackages.iterator();
            link.add("--java");
            link.add(gen.toString());
            link.add("--custom-package");
            link.add(it.next());
            StringJoiner extra = new StringJoiner(":");
            it.forEachRemaining(extra::add);
            if (extra.length() > 0) {
                link.add("--extra-packages");
                link.add(extra.toString());
            }
        }
        run(link.toArray(new String[0]));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties properties = new Properties();
        properties.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        properties.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        properties.setProperty("android_merged_assets", assets.toString());
        try (OutputStream stream = Files.newOutputStream(config)) {
            properties.store(stream, null);
        }
    }

    /** Unpacks a jar's classes and resources (not its signatures) into out. */
    static void unpackJar(InputStream jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // All jars unpack into one directory, so top-level signature files and
                // MANIFEST.MF, which would overwrite each other, are skipped; files deeper in
                // META-INF are not matched.
                if (e.isDirectory() || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") || n.equals("META-INF/MANIFEST.MF")) continue;
                Path p = out.resolve(n).normalize();
                // An entry whose normalized path leaves out, such as ../x.class, is skipped.
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The needle is the internal-name prefix of pkg's R inner classes as stored in a class's
     * constant pool: com.example.lib gives com/example/lib/R$. Only classes.jar is searched, and
     * an AAR without it gives false.
     */
    static boolean refersToR(Path aar, String pkg) throws IOException {
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes("UTF-8");
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry classes = zip.getEntry("classes.jar");
            if (classes == null) return false;
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(classes))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.getName().endsWith(".class") && indexOf(in.readAllBytes(), needle) >= 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first index of needle in hay, or -1; a needle longer than hay never enters the
     * loop.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void run(String... cmd) throws Exception {
        // inheritIO sends the tool's output to the build log; aapt2 is looked up on the PATH.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var paths = Files.walk(p)) {
            // Reverse order deletes children before their parent directories; failed deletes go
            // unreported.
            paths.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
