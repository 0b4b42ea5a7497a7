/*
 * Parses the committed R.java into a map from "type/name" to id. It then reads the R.txt that
 * aapt2 wrote and requires every plain int entry there to be in the map with the same value.
 */
package com.telrotro.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Every resource that aapt2 compiled has the id the committed R.java gives it. */
public class ResourceIdsTest {

    @Test
    public void compiledResourcesKeepTheCommittedIds() throws Exception {
        Map<String, Integer> committed = new HashMap<>();
        // Fields belong to the last nested class seen, such as id or string, so type carries over
        // from line to line.
        String type = null;
        Pattern klass = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(Paths.get("src/main/java/com/telrotro/www/R.java"))) {
            Matcher k = klass.matcher(line);
            Matcher f = field.matcher(line);
            if (k.find()) {
                type = k.group(1);
            } else if (f.find()) {
                // A field btn_submit inside class id is stored under the key "id/btn_submit".
                committed.put(type + "/" + f.group(1), Integer.parseInt(f.group(2)));
            }
        }
        List<String> compiled = Files.readAllLines(Paths.get("target/res/R.txt"));
        int checked = 0;
        for (String line : compiled) {
            String[] p = line.split(" ");
            // Skips int[] lines, whose first token is not "int", and the styleable per-attribute
            // indices.
            if (!p[0].equals("int") || p[1].equals("styleable")) {
                continue;
            }
            String name = p[1] + "/" + p[2];
            assertTrue(name + " is not in R.java", committed.containsKey(name));
            // R.txt writes ids in hex, which Integer.decode reads through its 0x prefix, while
            // R.java holds them in decimal.
            assertEquals(name, (int) committed.get(name), Integer.decode(p[3]).intValue());
            checked++;
        }
        // Fails if R.txt had no matching line, so an empty file cannot pass.
        assertTrue(checked > 0);
    }
}
