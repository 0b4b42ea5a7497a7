/*
 * Prepares the target directory for the Android unit tests, in this order. It unpacks the jars
 * inside the AARs into the class folders, then compiles and links src/main/res with aapt2, pinned
 * to the ids in R.java. It then writes the Robolectric config that points at the linked apk and
 * manifest, and finally makes a TLS key pair and trust store once, for the names in the hosts
 * file. The source paths are relative, so it must run from the project root.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the pom (process-resources): expands the AARs' classes into the class folders,
 * compiles src/main/res with aapt2 under the ids of the committed R.java, tells Robolectric
 * where the resource apk and manifest are, and makes the replacement server's TLS key for the
 * hosts of the hosts file (target/tls/server.p12) and the trust store that holds its certificate
 * (target/tls/trust.p12).
 * Usage: java tools/Prepare.java <target dir> <framework-res.apk>
 */
public class Prepare {
    public static void main(String[] args) throws Exception {
        // Made absolute because this path ends up in test_config.properties, which the tests read
        // from another working directory.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path framework = Paths.get(args[1]);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        expandAars(target.resolve("aar/main"), classes);
        expandAars(target.resolve("aar/test"), testClasses);

        Path res = Files.createDirectories(target.resolve("res"));
        Path manifest = Paths.get("src/main/AndroidManifest.xml").toAbsolutePath();
        Path ids = res.resolve("stable-ids.txt");
        // Feeding R.java's ids to aapt2 as stable ids makes the linked apk use the same numbers
        // that the compiled classes hold as constants, so lookups through R fields find the right
        // resources.
        Files.write(ids, stableIds(Paths.get("src/main/java/com/telrotro/www/R.java")));
        Path compiled = res.resolve("compiled.zip");
        Path apk = res.resolve("resources.ap_");
        run("aapt2", "compile", "--dir", "src/main/res", "-o", compiled.toString());
        List<String> link = new ArrayList<>(Arrays.asList("aapt2", "link", "-o", apk.toString(),
                "-I", framework.toString(), "--manifest", manifest.toString(),
                "--stable-ids", ids.toString(), "--java", res.resolve("gen").toString(),
                "--output-text-symbols", res.resolve("R.txt").toString()));
        // Assets are linked only when the folder exists.
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            link.addAll(Arrays.asList("-A", "src/main/assets"));
        }
        link.add(compiled.toString());
        run(link.toArray(new String[0]));

        // Robolectric looks for com/android/tools/test_config.properties on the test classpath, so
        // writing it into test-classes is what makes the tests find the apk and manifest.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"))
                .resolve("test_config.properties");
        Files.write(config, Arrays.asList(
                "android_resource_apk=" + apk,
                "android_merged_manifest=" + manifest,
                "android_custom_package=com.telrotro.www"));

        Path tls = Files.createDirectories(target.resolve("tls"));
        // Runs only while trust.p12 is missing, so the certificate stays the same across builds. A
        // leftover server.p12 is deleted first because keytool refuses to generate under an alias
        // that already exists.
        if (!Files.exists(tls.resolve("trust.p12"))) {
            Files.deleteIfExists(tls.resolve("server.p12"));
            StringBuilder names = new StringBuilder();
            for (String line : Files.readAllLines(Paths.get("hosts"))) {
                String[] fields = line.trim().split("\\s+");
                for (int i = 1; i < fields.length; i++) {
                    names.append(names.length() == 0 ? "san=" : ",").append("dns:").append(fields[i]);
                }
            }
            // Takes keytool from the JDK running this tool, so it does not depend on PATH.
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            run(keytool, "-genkeypair", "-keystore", tls.resolve("server.p12").toString(), "-storepass",
                    "stubserver", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.service.example", "-ext", names.toString());
            // Exporting the certificate and importing it into its own store gives clients a trust
            // store that holds only this self-signed certificate.
            run(keytool, "-exportcert", "-keystore", tls.resolve("server.p12").toString(), "-storepass",
                    "stubserver", "-alias", "server", "-file", tls.resolve("server.cer").toString());
            run(keytool, "-importcert", "-noprompt", "-keystore", tls.resolve("trust.p12").toString(),
                    "-storepass", "stubserver", "-alias", "server", "-file", tls.resolve("server.cer").toString());
        }
    }

    /** Lines "com.telrotro.www:type/name = 0x7f..." for every int resource id in R.java. */
    static List<String> stableIds(Path rJava) throws IOException {
        Pattern type = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        List<String> out = new ArrayList<>();
        String current = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher t = type.matcher(line);
            if (t.find()) {
                current = t.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            if (f.find() && current != null && !current.equals("styleable")) {
                out.add("com.telrotro.www:" + current + "/" + f.group(1) + " = 0x"
                        + Integer.toHexString(Integer.parseInt(f.group(2))));
            }
        }
        return out;
    }

    /**
     * A missing folder is a no-op. From each AAR, only classes.jar and the jars under libs/ are
     * unpacked, all into the same folder. A later jar replaces any class file with the same path.
     */
    static void expandAars(Path dir, Path into) throws IOException {
        if (!Files.isDirectory(dir)) return;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) {
                                expandJar(in, into);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * META-INF is skipped so that the manifests and signature files of many jars don't pile up.
     * Any entry whose normalized path leaves the target folder is skipped. The stream is left open
     * because the caller owns it, and Files.copy reads only the current entry.
     */
    static void expandJar(InputStream jar, Path into) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = into.resolve(e.getName()).normalize();
            if (!out.startsWith(into)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Output goes to the build log, and a non-zero exit throws, which stops the build.
     */
    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }
}
