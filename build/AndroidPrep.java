/*
 * Prepares the Android inputs of the compile from the AAR lists aar-runtime.txt and aar-test.txt
 * in the build dir. main runs each step once, in a fixed order: unpack, rewrite library values,
 * collect ids, merge manifests, merge assets, run aapt, then write library R classes. The steps
 * share no fields. Each one takes and writes paths under the build dir, and later steps read what
 * earlier ones wrote, such as the unpacked library dirs, the merged AndroidManifest.xml and aapt's
 * R.txt. Each run deletes and rebuilds the unpacked AARs, the merged assets and the generated
 * sources, but reuses a jetified AAR that already exists.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The Android part of the Maven build, run before compile: unpacks the AAR libraries (jetifying those built on the
 * old support library), puts their classes beside the app's, merges the manifests, runs Debian's aapt on the app's
 * and the libraries' resources and writes one R class per library package with the app's final ids.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AndroidPrep {

    /**
     * Android attributes such as android:name are read through this namespace, so the manifest
     * parser must be namespace aware.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Attributes in this namespace, and any xmlns declaration of it, are stripped from the merged
     * manifest by dropTools.
     */
    private static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Replaces ${applicationId} in library manifests, and marks the one package that gets no
     * library R class, because aapt already writes that package's R class from the merged
     * manifest.
     */
    private static final String APP_PACKAGE = "com.nortevia.dorravex";

    public static void main(String[] args) throws Exception {
        // The arguments are positional: project dir, build dir, then the framework-res.apk path
        // handed to aapt -I. Fewer than three arguments end in an ArrayIndexOutOfBoundsException.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        List<Path> runtime = readList(target.resolve("aar-runtime.txt"));
        // The list is copied into an ArrayList because readList's result is modified below. An AAR
        // on both lists is removed here, so it is unpacked only once, into the main classes.
        List<Path> test = new ArrayList<>(readList(target.resolve("aar-test.txt")));
        test.removeAll(runtime);

        Path aarDir = target.resolve("aar");
        List<Path> libs = new ArrayList<>();
        // Only runtime AARs are kept in libs. Their res, assets and manifests take part in the
        // build; a test AAR contributes classes only.
        for (Path aar : runtime) {
            libs.add(unpack(aar, aarDir, target.resolve("classes")));
        }
        for (Path aar : test) {
            unpack(aar, aarDir, target.resolve("test-classes"));
        }

        // The app's res dir is added even when absent and filtered later. A library res dir is
        // added only when it exists, after its values files have been rewritten.
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            if (Files.isDirectory(res)) {
                fixLibraryRes(res);
                resDirs.add(res);
            }
        }
        // The generated ids dir must cover every res dir in resDirs, so it is written after the
        // list is complete.
        Path idsRes = target.resolve("ids-res");
        writeIds(resDirs, idsRes);

        Path manifest = target.resolve("AndroidManifest.xml");
        mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libs, manifest);

        Path assets = target.resolve("merged-assets");
        // The merged assets dir is emptied first, so files from a library removed since the last
        // run do not survive.
        deleteTree(assets);
        Files.createDirectories(assets);
        // App assets are copied first and library assets afterwards. Because copyTree replaces
        // existing files, a library file at the same path overrides the app's, and a later library
        // overrides an earlier one.
        copyTree(base.resolve("src/main/assets"), assets);
        for (Path lib : libs) {
            copyTree(lib.resolve("assets"), assets);
        }

        Path gen = target.resolve("generated-sources/r");
        // The generated sources are deleted so that an R class for a package no longer present is
        // not compiled.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = target.resolve("r-txt");
        Files.createDirectories(symbols);
        // -m makes aapt create package directories under the -J output. --auto-add-overlay lets
        // later -S dirs add resources that earlier ones lack. -F writes the packed resources, and
        // --output-text-symbols writes R.txt into the symbols dir.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-A", assets.toString()));
        // Each res dir becomes a -S in resDirs order, so the app's res comes before every
        // library's; a missing dir is skipped, since aapt would fail on it.
        for (Path res : resDirs) {
            if (Files.isDirectory(res)) {
                cmd.add("-S");
                cmd.add(res.toString());
            }
        }
        // The ids dir is the last -S, so every @+id/ name is declared even when no other dir
        // declares it.
        cmd.add("-S");
        cmd.add(idsRes.toString());
        cmd.add("--output-text-symbols");
        cmd.add(symbols.toString());
        // inheritIO sends aapt's output to the build log. Any nonzero exit stops the build before
        // R classes are written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // This reads the R.txt that aapt wrote into the symbols dir, so it must follow a
        // successful aapt run.
        writeLibraryRClasses(libs, symbols.resolve("R.txt"), gen);
    }

    /**
     * Reads a list separated by File.pathSeparator, for example "a.aar:b.aar" on Unix. A missing
     * file gives an empty list, and blank parts are skipped.
     */
    private static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (Files.exists(file)) {
            for (String part : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!part.isBlank()) {
                    list.add(Path.of(part.trim()));
                }
            }
        }
        return list;
    }

    /** Unpacks one AAR (jetified first when it uses only the old support library) and copies its classes. */
    private static Path unpack(Path aar, Path aarDir, Path classesDir) throws Exception {
        // The AAR file name without ".aar" names both the unpack dir and the cached jetified copy,
        // so two AARs with the same file name share one dir.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aarDir.resolve(name);
        Path source = aar;
        // The jetified copy is built once and reused while it exists. A changed AAR with an
        // unchanged name keeps its old jetified copy until that file is deleted.
        if (needsJetifier(aar)) {
            Files.createDirectories(aarDir);
            Path jetified = aarDir.resolve(name + "-jetified.aar");
            if (!Files.exists(jetified)) {
                Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, true, false, false, null);
                processor.transform2(Set.of(new FileMapping(aar.toFile(), jetified.toFile())), true, false);
            }
            source = jetified;
        }
        // The unpack dir is cleared and refilled on every run. A null filter keeps every entry,
        // including META-INF.
        deleteTree(dir);
        Files.createDirectories(dir);
        extract(source, dir, null);
        Files.createDirectories(classesDir);
        Path classesJar = dir.resolve("classes.jar");
        if (Files.exists(classesJar)) {
            extract(classesJar, classesDir, "");
        }
        Path jarLibs = dir.resolve("libs");
        if (Files.isDirectory(jarLibs)) {
            try (Stream<Path> jars = Files.list(jarLibs)) {
                for (Path jar : (Iterable<Path>) jars.filter(p -> p.toString().endsWith(".jar"))::iterator) {
                    extract(jar, classesDir, "");
                }
            }
        }
        // The returned dir is where later steps find the library's res, assets,
        // AndroidManifest.xml and R.txt.
        return dir;
    }

    private static boolean needsJetifier(Path aar) throws IOException {
        // An AAR without classes.jar never needs the jetifier. Otherwise the inner jar is copied
        // to a temp file, because ZipFile opens only files on disk.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry entry = zip.getEntry("classes.jar");
            if (entry == null) {
                return false;
            }
            Path tmp = Files.createTempFile("classes", ".jar");
            try (InputStream in = zip.getInputStream(entry)) {
                Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
            }
            boolean support = false;
            boolean androidx = false;
            try (ZipFile classes = new ZipFile(tmp.toFile())) {
                for (ZipEntry e : java.util.Collections.list(classes.entries())) {
                    if (e.getName().endsWith(".class")) {
                        // ISO-8859-1 maps each byte to one char, so the raw class bytes decode
                        // without error and ASCII package names such as android/support/ can be
                        // searched as substrings.
                        String text = new String(classes.getInputStream(e).readAllBytes(), StandardCharsets.ISO_8859_1);
                        support |= text.contains("android/support/");
                        androidx |= text.contains("androidx/");
                    }
                }
            }
            Files.delete(tmp);
            // Jetifying is chosen only when some class refers to the old support library and none
            // refers to androidx. A library that already mixes both is used as is.
            return support && !androidx;
        }
    }

    /** Extracts a zip; with a class filter ("") it leaves out manifests, signatures and module-info. */
    private static void extract(Path zipFile, Path to, String classFilter) throws IOException {
        // Directory entries are skipped because each file's parent directories are created on
        // demand.
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (classFilter != null && (n.startsWith("META-INF/") || n.endsWith("module-info.class"))) {
                    continue;
                }
                // The entry name is resolved and normalized against the target. An entry that
                // lands outside it, as one named "../x" would, is skipped.
                Path out = to.resolve(n).normalize();
                if (!out.startsWith(to)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Rewrites the library values that aapt v1 rejects. */
    private static void fixLibraryRes(Path res) throws IOException {
        // Only .xml files whose parent dir name starts with "values" are rewritten, for example
        // values/ or values-v21/.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(f);
                // There are three rewrites: <id name="x"> becomes <item type="id" name="x">; a
                // format attribute after the name is removed from any android: attr, as in <attr
                // name="android:textColor" format="color"/>; and a format before the name is
                // removed, giving <attr name="android:x"/>.
                String fixed = text.replaceAll("<id\\s+name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                        .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                // The file is written only when something changed, so untouched files keep their
                // timestamps.
                if (!fixed.equals(text)) {
                    Files.writeString(f, fixed);
                }
            }
        }
    }

    /** Declares every @+id/ name of all resources once, so that an @id/ used before its @+id/ links. */
    private static void writeIds(List<Path> resDirs, Path idsRes) throws IOException {
        // A TreeSet removes duplicates and sorts the names, so the same resources always give the
        // same ids.xml. Every .xml under each res dir is scanned, layouts and menus included.
        Set<String> ids = new TreeSet<>();
        // Ids of letters, digits, underscore and dot are captured; for example "@+id/button_ok"
        // yields button_ok.
        Pattern idPattern = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(res)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    Matcher m = idPattern.matcher(Files.readString(f));
                    while (m.find()) {
                        ids.add(m.group(1));
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) {
            xml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        xml.append("</resources>\n");
        // The file is written as values/ids.xml under the ids dir, which main passes to aapt as
        // the last -S.
        Path values = idsRes.resolve("values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("ids.xml"), xml.toString());
    }

    /** The app's manifest plus each library's permissions and application children. */
    private static void mergeManifests(Path appManifest, List<Path> libs, Path out) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for getAttributeNS with the android namespace to find
        // android:name.
        factory.setNamespaceAware(true);
        Document app = factory.newDocumentBuilder().parse(appManifest.toFile());
        Element root = app.getDocumentElement();
        // The first <application> element is taken. A manifest without one makes the loops below
        // fail with a NullPointerException.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Map<String, Element> known = new LinkedHashMap<>();
        // Existing entries are keyed "perm:<name>" for each root child whose tag starts with
        // uses-permission, which also matches uses-permission-sdk-23.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().startsWith("uses-permission")) {
                known.put("perm:" + e.getAttributeNS(ANDROID_NS, "name"), e);
            }
        }
        // Application children are keyed "<tag>:<android:name>". A child without android:name gets
        // the key "<tag>:", so nameless elements of one tag are treated as the same element.
        for (Node n = application.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                known.put(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"), e);
            }
        }
        for (Path lib : libs) {
            Path manifest = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(manifest)) {
                continue;
            }
            // The placeholder is replaced in the raw text before parsing, so attributes and
            // authorities that use it get the app's package.
            String text = Files.readString(manifest).replace("${applicationId}", APP_PACKAGE);
            Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(
                    text.getBytes(StandardCharsets.UTF_8)));
            Element libRoot = doc.getDocumentElement();
            for (Node n = libRoot.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element e)) {
                    continue;
                }
                // Only uses-permission* elements and the children of <application> are taken from
                // a library. Its other root elements and the attributes of its <application> are
                // not merged.
                if (e.getTagName().startsWith("uses-permission")) {
                    String key = "perm:" + e.getAttributeNS(ANDROID_NS, "name");
                    if (!known.containsKey(key)) {
                        Element copy = (Element) app.importNode(dropTools(e), true);
                        // New permissions go before <application>, keeping them among the app's
                        // other top-level declarations. The key is recorded, so later libraries do
                        // not add the same permission again.
                        root.insertBefore(copy, application);
                        known.put(key, copy);
                    }
                } else if (e.getTagName().equals("application")) {
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (!(c instanceof Element child)) {
                            continue;
                        }
                        String key = child.getTagName() + ":" + child.getAttributeNS(ANDROID_NS, "name");
                        Element existing = known.get(key);
                        if (existing == null) {
                            // Tools attributes are stripped from the library element before
                            // import. Then the copy is recorded, so a later library with the same
                            // component merges into it.
                            Element copy = (Element) app.importNode(dropTools(child), true);
                            application.appendChild(copy);
                            known.put(key, copy);
                        } else {
                            mergeChildren(app, existing, child);
                        }
                    }
                }
            }
        }
        // This removes the tools attributes and the xmlns:tools declaration that the app's own
        // manifest carries.
        dropTools(root);
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(app), new StreamResult(out.toFile()));
    }

    /** A component two libraries declare (Firebase's discovery service) keeps the meta-data of both. */
    private static void mergeChildren(Document app, Element existing, Element other) {
        // The existing children's keys are collected first. names.add then returns false for a key
        // already present, so neither an existing child nor a repeat within other is copied twice.
        Set<String> names = new LinkedHashSet<>();
        for (Node n = existing.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                names.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"));
            }
        }
        for (Node n = other.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && names.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"))) {
                existing.appendChild(app.importNode(dropTools(e), true));
            }
        }
    }

    private static Element dropTools(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        // Attributes are visited from the last index down, because removing one shifts the indexes
        // of those after it in the NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Node a = attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI())
                    || (a.getNodeName().startsWith("xmlns:") && TOOLS_NS.equals(a.getNodeValue()))) {
                e.removeAttributeNode((org.w3c.dom.Attr) a);
            }
        }
        // The method recurses into child elements and returns the same element it changed, so
        // callers can import the result directly.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element child) {
                dropTools(child);
            }
        }
        return e;
    }

    /** One R class per library package: the library's symbols with the app's final ids. */
    private static void writeLibraryRClasses(List<Path> libs, Path appSymbols, Path gen) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        // Each R.txt line is split into at most four parts: type, class, name, value. The limit
        // keeps an int[] value such as "{ 0x7f010000, 0x7f010001 }" whole, spaces and all.
        for (String line : Files.readAllLines(appSymbols)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) {
                // This maps, for example, "string app_name" to the app's final id for that
                // resource.
                values.put(p[1] + " " + p[2], p[3]);
            }
        }
        Map<String, Set<String>> perPackage = new LinkedHashMap<>();
        for (Path lib : libs) {
            Path rTxt = lib.resolve("R.txt");
            Path manifest = lib.resolve("AndroidManifest.xml");
            // A library needs both R.txt and a manifest with a package attribute. The app's own
            // package is skipped, and libraries that share a package are merged into one sorted
            // set.
            if (!Files.exists(rTxt) || !Files.exists(manifest)) {
                continue;
            }
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (!m.find() || m.group(1).equals(APP_PACKAGE)) {
                continue;
            }
            Set<String> entries = perPackage.computeIfAbsent(m.group(1), k -> new TreeSet<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                // A library symbol is kept only when the app's R.txt has the same class and name,
                // and it is stored as "class name type". A symbol aapt did not produce is left
                // out.
                if (p.length == 4 && values.containsKey(p[1] + " " + p[2])) {
                    entries.add(p[1] + " " + p[2] + " " + p[0]);
                }
            }
        }
        for (Map.Entry<String, Set<String>> pkg : perPackage.entrySet()) {
            Map<String, StringBuilder> classes = new LinkedHashMap<>();
            for (String entry : pkg.getValue()) {
                // Stored entries split back as class, name, type, and the value always comes from
                // the app's R.txt. For example "string app_name int" becomes "public static final
                // int app_name = <app id>;" inside class string.
                String[] p = entry.split(" ");
                String value = values.get(p[0] + " " + p[1]);
                StringBuilder cls = classes.computeIfAbsent(p[0], k -> new StringBuilder());
                if (p[2].equals("int[]")) {
                    cls.append("    public static final int[] ").append(p[1]).append(" = ").append(value).append(";\n");
                } else {
                    cls.append("    public static final int ").append(p[1]).append(" = ").append(value).append(";\n");
                }
            }
            StringBuilder java = new StringBuilder("package ").append(pkg.getKey()).append(";\n\npublic final class R {\n");
            // Nested classes are written in key order, such as attr, drawable, id, string,
            // styleable, so the output is the same from run to run.
            classes.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(c -> java.append("  public static final class ")
                    .append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n"));
            java.append("}\n");
            // The file goes under the package's directory, for example a/b/R.java for package a.b,
            // inside the generated sources that the build compiles.
            Path file = gen.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.toString());
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        // A missing source dir is a no-op, so apps and libraries without assets need no check.
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The relative path is converted to a string before resolving, so it works even if
                // the two paths belong to different file systems.
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        // A missing dir is a no-op. Otherwise paths are deleted in reverse sorted order, which
        // puts every child before its parent, so each directory is empty when deleted.
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(f);
            }
        }
    }
}
