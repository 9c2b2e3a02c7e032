// Build helper, run by the pom through maven-antrun-plugin's <java sourcefile=...> (no compile step).
// Input: one system property per AAR dependency, as antrun names them: "groupId:artifactId:aar" = path.
// Usage: AarPrep <out dir>
//  - unpacks each AAR into <out dir>/<groupId>.<artifactId>/ (the out dir is emptied first)
//  - AARs still built on the old support library (their classes name android/support/...) are
//    first rewritten to androidx by Jetifier, as Gradle's android.enableJetifier=true did
//  - patches resources that the API 29 framework-res.apk can't link (android:lStar, API 31)
//  - writes <out dir>/r-packages.txt: the AAR packages whose R class some AAR's code uses, ':'-separated
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.*;

public class AarPrep {
    static final Pattern PACKAGE = Pattern.compile("\\spackage=\"([^\"]+)\"");

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[0]);
        Path jetified = Paths.get(out + "-jetified");
        deleteTree(out);
        deleteTree(jetified);
        Files.createDirectories(jetified);

        Map<String, Path> aars = new TreeMap<>(); // "groupId.artifactId" -> AAR to unpack
        Set<FileMapping> jetify = new LinkedHashSet<>();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (!key.endsWith(":aar")) continue;
            String[] gav = key.split(":");
            String name = gav[0] + "." + gav[1];
            Path aar = Paths.get(System.getProperty(key));
            boolean androidx = name.startsWith("androidx.") || name.startsWith("com.google.android.material.");
            if (!androidx && classesContain(aar, "android/support/")) {
                Path to = jetified.resolve(name + ".aar");
                jetify.add(new FileMapping(aar.toFile(), to.toFile()));
                aar = to;
                System.out.println("jetifier: " + name);
            }
            aars.put(name, aar);
        }
        if (!jetify.isEmpty()) {
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, true, null).transform2(jetify, true, false);
        }

        Map<String, String> rClassPrefix = new TreeMap<>(); // package -> "pkg/path/R$"
        List<Path> jars = new ArrayList<>();
        for (Map.Entry<String, Path> e : aars.entrySet()) {
            Path dir = out.resolve(e.getKey());
            unzip(e.getValue(), dir);
            Path values = dir.resolve("res/values/values.xml");
            if (Files.exists(values)) {
                String xml = Files.readString(values);
                // androidx.core 1.7+ declares <attr name="android:lStar"/> (API 31) in a styleable. A local attr
                // named android_lStar keeps the field R.styleable.ColorStateListItem_android_lStar its code reads.
                String fixed = xml.replaceAll("<attr name=\"android:lStar\"\\s*/>",
                        "<attr name=\"android_lStar\" format=\"float\"/>");
                if (!fixed.equals(xml)) Files.writeString(values, fixed);
            }
            Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) rClassPrefix.put(m.group(1), m.group(1).replace('.', '/') + "/R$");
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        }
        Set<String> rPackages = new TreeSet<>();
        for (Path jar : jars) {
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
                forEachClass(zin, bytes -> {
                    String text = new String(bytes, StandardCharsets.ISO_8859_1);
                    rClassPrefix.forEach((pkg, r) -> { if (text.contains(r)) rPackages.add(pkg); });
                    return false;
                });
            }
        }
        Files.writeString(out.resolve("r-packages.txt"), String.join(":", rPackages));
        System.out.println(aars.size() + " AARs unpacked; R classes for " + rPackages);
    }

    interface ClassVisitor { boolean visit(byte[] bytes) throws IOException; }

    static boolean forEachClass(ZipInputStream zin, ClassVisitor v) throws IOException {
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.getName().endsWith(".class") && v.visit(zin.readAllBytes())) return true;
        }
        return false;
    }

    static boolean classesContain(Path aar, String text) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry classes = zip.getEntry("classes.jar");
            if (classes == null) return false;
            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
                return forEachClass(jar, b -> new String(b, StandardCharsets.ISO_8859_1).contains(text));
            }
        }
    }

    static void unzip(Path zipFile, Path dir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path target = dir.resolve(e.getName()).normalize();
                if (!target.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
