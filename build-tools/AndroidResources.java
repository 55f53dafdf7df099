/*
 * Prepares Android resources and library classes for a Maven build and then runs aapt once. main
 * unpacks the main AARs first, then the test AARs, skipping any test AAR whose name matches a main
 * one. For each main AAR in unpack order, it rewrites the values XML and collects the res folder,
 * and it takes the manifest package of every AAR with a non-empty R.txt. The shared seenAttrs set
 * carries attr definitions from one library to the next, so the sort in unpackAll decides which
 * library keeps each definition. runAapt then links the app and the collected folders, unless its
 * outputs are newer than the app's sources.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step (run by the pom with the JDK's single-file launcher): unpacks the AARs that Maven
 * copied to target/aar-files and target/aar-test-files, puts their classes into target/classes or
 * target/test-classes, makes their values XML readable by aapt 1, and runs Debian's aapt to write
 * R.java for the app and every library package plus the resource package target/app.ap_ that
 * Robolectric loads. Arguments: the project folder and the framework-res.apk to link against.
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        // The main AARs are unpacked first because their folder names become the skip set for the
        // test AARs. For example, foo-1.0.aar in both folders is unpacked only once, and only into
        // classes.
        List<Path> mainAars = unpackAll(target.resolve("aar-files"), target.resolve("aar/main"),
                target.resolve("classes"), Set.of());
        Set<String> mainNames = new HashSet<>();
        for (Path aar : mainAars) mainNames.add(aar.getFileName().toString());
        unpackAll(target.resolve("aar-test-files"), target.resolve("aar/test"),
                target.resolve("test-classes"), mainNames);

        // This set is shared across all libraries in mainAars order: support library first, then
        // by name. The first library to define an attr keeps its definition.
        Set<String> seenAttrs = new HashSet<>();
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : mainAars) {
            Path res = aar.resolve("res");
            // A res tree that holds only empty folders is neither rewritten nor passed to aapt.
            if (Files.isDirectory(res) && hasFiles(res)) {
                rewriteValues(res, seenAttrs);
                resDirs.add(res.toString());
            }
            Path rTxt = aar.resolve("R.txt");
            // Only AARs with a non-empty R.txt add a package. A package seen before is dropped,
            // and the first-seen order is kept.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        runAapt(base, target, frameworkRes, resDirs, packages);
    }

    /** Unpacks every AAR of a folder (support library first, so androidx classes win). */
    static List<Path> unpackAll(Path from, Path to, Path classes, Set<String> skip) throws IOException {
        List<Path> result = new ArrayList<>();
        // A missing source folder yields an empty list, so having no test AARs is not an error.
        if (!Files.isDirectory(from)) return result;
        File[] files = from.toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // Support-library names sort before all others, then by name. For example,
        // com.android.support.x.aar comes before androidx.y.aar. Because later jars overwrite the
        // same class paths, androidx unpacks last and wins.
        Arrays.sort(files, (a, b) -> {
            boolean sa = a.getName().startsWith("com.android.support"), sb = b.getName().startsWith("com.android.support");
            return sa == sb ? a.getName().compareTo(b.getName()) : (sa ? -1 : 1);
        });
        Files.createDirectories(classes);
        for (File aar : files) {
            // Strips the four characters of ".aar"; the filter above guarantees that suffix is
            // there.
            String name = aar.getName().substring(0, aar.getName().length() - 4);
            if (skip.contains(name)) continue;
            Path dir = to.resolve(name);
            // The .done marker is created only after unzip returns, so an interrupted unpack is
            // redone on the next run. The jar copying below still runs every time.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar.toPath(), dir);
                Files.createFile(dir.resolve(".done"));
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (var stream = Files.list(libs)) {
                    stream.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // All jars go into the one classes folder. An entry already there is replaced by
            // REPLACE_EXISTING, so the last jar to hold a path decides its content.
            for (Path jar : jars) unzip(jar, classes);
            // Every non-skipped AAR is returned, even one without classes.jar or res.
            result.add(dir);
        }
        return result;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                // META-INF entries are dropped only from jars, so no jar manifest or service file
                // lands in the classes folder. An AAR's own META-INF is still unpacked.
                if (e.getName().startsWith("META-INF/") && zip.toString().endsWith(".jar")) continue;
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the target folder, such as "../x",
                // are not written.
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created here because a zip need not list a directory
                    // entry before its files.
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zf.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var stream = Files.walk(dir)) {
            // Stops at the first regular file; folders alone do not count.
            return stream.anyMatch(Files::isRegularFile);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Reads the manifest as plain text with a regex and returns the first package="…" value,
        // or null when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * aapt 1 rejects an enum or flag attr that a second library defines again, and the aapt2-era
     * {@code <id name>} tag: a later definition becomes a plain reference, the tag an item.
     */
    static void rewriteValues(Path res, Set<String> seenAttrs) throws Exception {
        File[] valueDirs = res.toFile().listFiles(f -> f.isDirectory() && f.getName().startsWith("values"));
        // Folders are sorted by path, so values is processed before values-v21 and its kin.
        Arrays.sort(valueDirs);
        Set<String> definedHere = new HashSet<>();
        for (File dir : valueDirs) {
            File[] xmls = dir.listFiles((d, n) -> n.endsWith(".xml"));
            Arrays.sort(xmls);
            for (File xml : xmls) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
                boolean changed = false;
                NodeList attrs = doc.getElementsByTagName("attr");
                for (int i = 0; i < attrs.getLength(); i++) {
                    Element attr = (Element) attrs.item(i);
                    String name = attr.getAttribute("name");
                    // Framework attrs are neither rewritten nor recorded.
                    if (name.startsWith("android:")) continue;
                    // An attr defines something when it has a format or any child element, such as
                    // enum or flag values. A bare <attr name="x"/> is already a reference.
                    boolean defines = attr.hasAttribute("format") || attr.getElementsByTagName("*").getLength() > 0;
                    if (!defines) continue;
                    // A definition from an earlier library is stripped of its format and children,
                    // leaving <attr name="x"/>.
                    if (seenAttrs.contains(name)) {
                        attr.removeAttribute("format");
                        while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
                        changed = true;
                    } else {
                        definedHere.add(name);
                    }
                }
                NodeList ids = doc.getElementsByTagName("id");
                // getElementsByTagName returns a live list, and replaceChild removes the id from
                // it. Reading item(0) until the list is empty handles each id once; an index loop
                // would skip every other one.
                while (ids.getLength() > 0) {
                    Element id = (Element) ids.item(0);
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    // Only the name is carried over; any other attribute or text of the id is
                    // lost.
                    item.setAttribute("name", id.getAttribute("name"));
                    id.getParentNode().replaceChild(item, id);
                    changed = true;
                }
                // Only changed files are written back; the rest keep their bytes.
                if (changed) {
                    var transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                    transformer.transform(new DOMSource(doc), new StreamResult(xml));
                }
            }
        }
        // Names are merged only after the whole library is done. An attr defined in both values
        // and values-v21 of one library is kept in both, and only later libraries get stripped.
        seenAttrs.addAll(definedHere);
    }

    static void runAapt(Path base, Path target, String frameworkRes, List<String> resDirs, List<String> packages)
            throws Exception {
        Path apk = target.resolve("app.ap_");
        Path rDir = target.resolve("generated-sources/r");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        // Runs aapt only when the manifest or any file under the app's res or assets is newer than
        // app.ap_. Library res folders are not part of this check.
        if (Files.exists(apk) && Files.exists(rDir)) {
            long built = Files.getLastModifiedTime(apk).toMillis();
            boolean stale = Files.getLastModifiedTime(manifest).toMillis() > built;
            for (Path dir : List.of(appRes, assets)) {
                if (!Files.isDirectory(dir)) continue;
                try (var stream = Files.walk(dir)) {
                    stale |= stream.anyMatch(p -> p.toFile().lastModified() > built);
                }
            }
            if (!stale) return;
        }
        Files.createDirectories(rDir);
        // The app's res is the first -S folder, so under aapt's left-to-right precedence it
        // overrides library resources. --auto-add-overlay lets the later folders add resources
        // that the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes, "-S", appRes.toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt writes one more R.java under -J for each colon-separated package.
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output and errors to the build's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            // Deleting app.ap_ on failure keeps the staleness check above from taking a broken
            // build as up to date.
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }
}
