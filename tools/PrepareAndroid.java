// Build step run by Maven (generate-sources) before Kotlin: turns the AARs that Maven copied into
// target/aars into what a JVM build can use. It jetifies the AARs built on the old support library,
// unpacks every AAR's classes into target/classes, merges the manifests and assets, runs Debian's aapt
// to make R for the app and each library and the resource package Robolectric loads, and writes
// Robolectric's test_config.properties.
// Usage: java -cp <jetifier-processor class path> tools/PrepareAndroid.java <project root> <app package>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrepareAndroid {
    /**
     * Namespace URI of the android: prefix. Because parse turns on namespace awareness,
     * mergeManifest reads and writes android:name through this URI rather than by the prefixed
     * name.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Only application children with these tags are copied from library manifests, so others such
     * as meta-data are left out of the merge.
     */
    static final Set<String> COMPONENTS = Set.of("activity", "activity-alias", "service", "receiver", "provider");

    public static void main(String[] args) throws Exception {
        // Both arguments are required; with fewer, the array access throws before anything on disk
        // is touched.
        Path base = Path.of(args[0]);
        String appPackage = args[1];
        Path target = base.resolve("target");
        Path work = target.resolve("android");
        Path classes = target.resolve("classes");
        Path assets = work.resolve("assets");
        Path gen = work.resolve("gen");
        // The work folder is wiped so that unpacked libraries, jetified copies and R sources from
        // a previous run cannot leak in. target/classes is not cleared, so earlier class files
        // stay until overwritten by name.
        deleteTree(work);
        Files.createDirectories(assets);
        Files.createDirectories(gen);
        Files.createDirectories(classes);

        Document manifest = parse(base.resolve("src/main/AndroidManifest.xml"));
        // Every library component is appended to the first application element, so the app
        // manifest must contain one; otherwise this is null and the first component merged throws.
        Element application = (Element) manifest.getElementsByTagName("application").item(0);
        // Shared across all mergeManifest calls so that each permission name is copied once. It
        // starts empty, so a permission the app manifest already declares is still copied once
        // more from a library.
        Set<String> permissions = new HashSet<>();
        // Filled only for libraries with a non-empty R.txt. Each package goes to aapt's
        // --extra-packages and each res folder becomes one more -S source.
        List<String> resDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();

        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting makes the order repeatable: merged manifest entries follow it, and a class
            // path or asset shipped by two AARs ends up as the copy from the one sorting last. A
            // missing target/aars makes Files.list throw.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // Only a trailing .aar is removed, so foo-1.0.aar gives foo-1.0, the folder name under
            // libs and jetified.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (usesSupportLibrary(aar)) {
                Path jetified = work.resolve("jetified").resolve(name + ".aar");
                Files.createDirectories(jetified.getParent());
                // Uses the jetifier's bundled default mapping and writes the rewritten archive to
                // the jetified path. The loop variable then points there, so every later step
                // reads the rewritten copy.
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, true, false, false, null)
                        .transform2(Set.of(new FileMapping(aar.toFile(), jetified.toFile())), true, false);
                aar = jetified;
            }
            Path dir = work.resolve("libs").resolve(name);
            // The whole AAR is unpacked so that its classes.jar, bundled jars, assets, manifest,
            // R.txt and res can be read from disk below.
            unzip(Files.newInputStream(aar), dir);
            if (Files.exists(dir.resolve("classes.jar"))) unzip(Files.newInputStream(dir.resolve("classes.jar")), classes);
            // Jars bundled under the AAR's libs folder are flattened into the same shared classes
            // tree.
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                        unzip(Files.newInputStream(jar), classes);
                    }
                }
            }
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
            Document lib = parse(dir.resolve("AndroidManifest.xml"));
            String libPackage = lib.getDocumentElement().getAttribute("package");
            Path rTxt = dir.resolve("R.txt");
            // A missing or empty R.txt means the library declares no resources, so no R is
            // generated for its package and its res folder is skipped even if present.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                extraPackages.add(libPackage);
                if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            }
            mergeManifest(manifest, application, lib, libPackage, permissions);
        }
        // Copied after every library so that an app asset with the same relative path replaces a
        // library's.
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);

        Path mergedManifest = work.resolve("AndroidManifest.xml");
        java.io.StringWriter xml = new java.io.StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(manifest), new StreamResult(xml));
        // The placeholder is replaced as plain text after serialisation, so it is covered inside
        // the app's and the libraries' merged attributes alike.
        Files.writeString(mergedManifest, xml.toString().replace("${applicationId}", appPackage));

        // With -m, R.java is written into package folders under gen. With several -S folders, aapt
        // lets the first match win, so the app's res overrides libraries. --auto-add-overlay adds
        // resources found only in library folders.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", mergedManifest.toString(), "-I", FRAMEWORK, "-A", assets.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        // aapt writes one more R class per listed package, with the same IDs as the app's, so
        // library code compiled against its own R finds the merged resources; two libraries give,
        // for example, a.b:c.d.
        aapt.add("--extra-packages");
        aapt.add(String.join(":", extraPackages));
        run(aapt, base);

        // Every generated R source, for the app and each extra package, is compiled to Java 8
        // class files in target/classes, beside the unpacked library classes.
        List<String> javac = new ArrayList<>(List.of("javac", "-nowarn", "--release", "8", "-d", classes.toString()));
        try (Stream<Path> s = Files.walk(gen)) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
        }
        run(javac, base);

        // Robolectric reads its build configuration from this classpath location. The paths are
        // written relative to the project root, for example target/android/AndroidManifest.xml.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.relativize(mergedManifest)
                + "\nandroid_resource_apk=" + base.relativize(target.resolve("resources.ap_"))
                + "\nandroid_custom_package=" + appPackage + "\n");
    }

    /** An AAR needs jetifying when it refers to android.support and ships no androidx classes. */
    static boolean usesSupportLibrary(Path aar) throws IOException {
        boolean support = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // Each entry is read fully into memory so that classes.jar can be reopened as a
                // nested zip from its bytes. Other entries, such as the manifest, layouts or
                // R.txt, are searched for the dotted form as text.
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (e.getName().equals("classes.jar")) {
                    try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            // A single androidx class settles the result as false at once, even if
                            // earlier entries mentioned the support library. Class files are
                            // searched for the slashed internal form.
                            if (c.getName().startsWith("androidx/")) return false;
                            support |= contains(in.readAllBytes(), "android/support/");
                        }
                    }
                } else {
                    support |= contains(data, "android.support.");
                }
            }
        }
        return support;
    }

    static boolean contains(byte[] data, String text) {
        // ISO-8859-1 maps every byte to one char, so binary data decodes without error and an
        // ASCII pattern matches exactly where its bytes occur. The zip streams hand over inflated
        // data, so compressed bytes are never searched.
        return new String(data, StandardCharsets.ISO_8859_1).contains(text);
    }

    /** Adds a library's permissions and application components to the app's manifest. */
    static void mergeManifest(Document app, Element application, Document lib, String libPackage, Set<String> permissions) {
        // Only direct children of the library's root element are checked. A name that add rejects
        // was seen earlier, so two libraries asking for the same permission give one entry.
        for (Node n = lib.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals("uses-permission")
                    && permissions.add(((Element) n).getAttributeNS(ANDROID_NS, "name"))) {
                // importNode deep-copies the element into the app document, which appendChild
                // requires; the library document is left as it was.
                app.getDocumentElement().appendChild(app.importNode(n, true));
            }
        }
        Node libApplication = lib.getElementsByTagName("application").item(0);
        // A library manifest without an application element contributes only its permissions.
        if (libApplication == null) return;
        for (Node n = libApplication.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !COMPONENTS.contains(((Element) n).getTagName())) continue;
            Element component = (Element) app.importNode(n, true);
            String name = component.getAttributeNS(ANDROID_NS, "name");
            // A relative name would otherwise resolve against the app's package in the merged
            // manifest, so .Worker in package a.b becomes a.b.Worker. Fully qualified names are
            // kept as they are.
            if (name.startsWith(".")) component.setAttributeNS(ANDROID_NS, "android:name", libPackage + name);
            application.appendChild(component);
        }
    }

    static Document parse(Path file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getAttributeNS with ANDROID_NS would not find android:name.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file.toFile());
    }

    static void unzip(InputStream stream, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(stream)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entry paths are normalised, and any that would land outside the destination,
                // such as names with ../, are skipped. module-info.class files at any depth are
                // skipped as well. Closing the ZipInputStream also closes the caller's stream.
                if (!out.startsWith(to) || e.getName().endsWith("module-info.class")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // The ZipInputStream yields only the current entry's bytes, so this copies
                    // exactly one file and replaces any earlier copy.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Rebuilds the file's path below from under to, keeping nested folders.
                Path out = to.resolve(from.relativize(p).toString());
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order lists each file and subfolder before the folder containing it, so
            // every directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(List<String> command, Path dir) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        // inheritIO sends the tool's output to the build console. A non-zero exit aborts main with
        // a message naming only the first two words, such as "failed: aapt package".
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command.subList(0, 2)));
    }
}
