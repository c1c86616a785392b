/*
 * Compiles two sources annotated with AtlantisConfig in a temporary directory using the system
 * Java compiler, so that Atlantis' annotation processor runs as it would in a mod's build. Good
 * implements Configuration and must pass. Bad implements none of the accepted interfaces, so
 * compiling must fail with exactly one error, and that error must come from Bad.java.
 */
package de.norrerex.atlantis.file.auto;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** A mod compiling against Atlantis gets its @AtlantisConfig classes checked by the registered processor. */
class AtlantisConfigValidatorTest {
    @Test
    void aModsConfigClassesAreCheckedWhenItCompiles(@TempDir Path dir) throws Exception {
        Path good = Files.writeString(dir.resolve("Good.java"), "@de.norrerex.atlantis.file.auto.AtlantisConfig(modID = \"m\", path = \"good\")\n"
                + "public class Good implements de.norrerex.atlantis.file.datatypes.Configuration {}\n");
        Path bad = Files.writeString(dir.resolve("Bad.java"), "@de.norrerex.atlantis.file.auto.AtlantisConfig(modID = \"m\", path = \"bad\")\n"
                + "public class Bad {}\n");
        // The class path joins the code-source locations of four classes with the platform's path
        // separator, so the compiler sees Atlantis, the server classes, Gson and Guava.
        String classPath = Stream.of(AtlantisConfig.class, Main.class, Gson.class, Lists.class)
                .map(type -> type.getProtectionDomain().getCodeSource().getLocation().getPath())
                .collect(Collectors.joining(File.pathSeparator));

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // The three nulls select the default diagnostic listener, locale and charset for the file
        // manager.
        try (StandardJavaFileManager files = compiler.getStandardFileManager(null, null, null)) {
            // No -processor option: javac finds the processors through Atlantis' service file, as a mod's build would.
            boolean compiled = compiler.getTask(null, files, diagnostics, List.of("-cp", classPath, "-d", dir.toString()), null,
                    files.getJavaFileObjects(good.toFile(), bad.toFile())).call();
            // Bad alone is enough to make the whole compilation fail.
            assertFalse(compiled);
        }
        // Only errors are kept, each formatted as its file name and message, so warnings don't
        // matter and a single list comparison proves that Good produced no error.
        List<String> errors = diagnostics.getDiagnostics().stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
                .map(d -> new File(d.getSource().getName()).getName() + ": " + d.getMessage(null)).toList();
        assertEquals(List.of("Bad.java: invalid AtlantisConfig implementation, must implement one of Configuration, Data, NamedData, PlayerData"), errors);
    }
}
