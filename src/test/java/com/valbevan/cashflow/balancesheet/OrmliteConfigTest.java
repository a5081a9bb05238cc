package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valbevan.cashflow.balancesheet.api.DatabaseConfigUtil;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * DatabaseConfigUtil, run as the README says (from src/main, on the compile class path),
 * writes exactly the committed res/raw/ormlite_config.txt but for its "generated on" line.
 */
public class OrmliteConfigTest {

    @Test
    public void generatorWritesTheCommittedConfig() throws Exception {
        Path config = new File("src/main/res/raw/ormlite_config.txt").toPath();
        String committed = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        try {
            Thread.sleep(1100); // so that the date line differs
            Process run = new ProcessBuilder("java", "-classpath", System.getProperty("java.class.path"),
                    DatabaseConfigUtil.class.getName())
                    .directory(new File("src/main")).inheritIO().start();
            assertEquals(0, run.waitFor());
            String generated = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
            assertNotEquals(committed, generated);
            assertEquals(withoutDate(committed), withoutDate(generated));
        } finally {
            Files.write(config, committed.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String withoutDate(String config) {
        return config.replaceFirst("# generated on [^\n]*\n", "");
    }
}
