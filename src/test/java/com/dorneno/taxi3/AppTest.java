/*
 * Runs aapt to package the manifest and resources into target/app.ap_ and write target/R.txt, then
 * checks two things against that output: that the badging matches BuildConfig, and that each R
 * field appears in R.txt. Both tests call pack() first because they read what it writes.
 */
package com.dorneno.taxi3;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.*;
import org.junit.Test;

public class AppTest {
  String run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // Output is read to the end before waitFor, and is used as the failure message when the exit
    // code is not zero.
    assertEquals(out, 0, p.waitFor());
    return out;
  }

  String pack() throws Exception {
    run("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "target/app.ap_",
        "-J", "target", "--output-text-symbols", "target");
    return Files.readString(Path.of("target/R.txt"));
  }

  @Test
  public void manifestDeclaresBuildConfig() throws Exception {
    pack();
    assertTrue(run("aapt", "dump", "badging", "target/app.ap_").startsWith("package: name='"
        + BuildConfig.APPLICATION_ID + "' versionCode='" + BuildConfig.VERSION_CODE
        + "' versionName='" + BuildConfig.VERSION_NAME + "'"));
  }

  @Test
  public void everyIdNamesAResource() throws Exception {
    String symbols = pack();
    // For each field, the regex requires a line "int <type> <name> 0x7f" followed by any two
    // characters and the low 16 bits of the field as four hex digits, so 0x7f020003 needs
    // "0x7f..0003".
    for (Class<?> type : R.class.getDeclaredClasses())
      for (Field f : type.getFields())
        assertTrue(f.getName(), symbols.matches("(?s).*int " + type.getSimpleName() + " "
            + f.getName() + " 0x7f..%04x\n.*".formatted(f.getInt(null) & 0xffff)));
  }
}
