/*
 * Gives each test a running ExampleClient whose log lines collect in one list, helpers to type
 * commands, count log lines and read or write the mod's config file, and a JUnit interceptor that
 * reruns every test method inside a new class loader. The test class and the classes in
 * ExampleClient's folder are loaded anew for each test, so their static state starts over every
 * time.
 */
package com.cyralor.baritonealong;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import example.ExampleClient;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

// Each test runs on a freshly loaded mod and client, as after a new start of the game.
@ExtendWith(ModTestBase.FreshStart.class)
abstract class ModTestBase {
    /**
     * Shared so that both test classes send exactly the lines and item name the mod matches.
     */
    static final String VAULT_LINE = "Items were added to your Mailbox because your inventory was full";
    static final String PRESTIGE_LINE = "You've hit rank 100! You can now /prestige";
    static final String GEM = "Sapphire Armor Gem";

    /**
     * Filled by the consumer given to ExampleClient; tests clear it right before a step to see
     * only that step's output.
     */
    final List<String> log = new ArrayList<>();
    ExampleClient client;

    ExampleClient start(Path gameDir) throws ReflectiveOperationException {
        // client stays null until start is called, so every test calls start before any helper
        // that uses it.
        client = new ExampleClient(gameDir, log::add);
        // Joins a world at once; JobsTest leaves on purpose to test the case outside a world.
        client.join();
        return client;
    }

    void type(String line) throws CommandSyntaxException {
        client.command(line);
    }

    /**
     * Counts exact matches only, so a line with extra text is not counted.
     */
    long count(String line) {
        return log.stream().filter(line::equals).count();
    }

    static JsonObject readConfig(Path gameDir) throws IOException {
        // Throws if the mod has not written the file yet or if it is not a JSON object.
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/baritonealong.json"))).getAsJsonObject();
    }

    static void writeConfig(Path gameDir, String json) throws IOException {
        // Creates the folder first, so a test can write a config before the client has ever
        // started.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/baritonealong.json"), json);
    }

    static final class FreshStart implements InvocationInterceptor {
        @Override
        public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                                        ExtensionContext extensionContext) throws Throwable {
            // skip() stops JUnit from running the method on its own instance; the copy below runs
            // instead, with the arguments JUnit already resolved, such as the @TempDir path.
            invocation.skip();
            Method method = context.getExecutable();
            URL[] folders = {
                    ExampleClient.class.getProtectionDomain().getCodeSource().getLocation(),
                    method.getDeclaringClass().getProtectionDomain().getCodeSource().getLocation()
            };
            try (URLClassLoader loader = new URLClassLoader(folders, getClass().getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    // Child-first: a class found in the two folders is defined by this loader even
                    // when the parent could load it, so it is a fresh copy.
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> loaded = findLoadedClass(name);
                        if (loaded != null) {
                            return loaded;
                        }
                        try {
                            return findClass(name);
                        } catch (ClassNotFoundException notInTheProject) {
                            return super.loadClass(name, resolve);
                        }
                    }
                }
            }) {
                Class<?> testClass = loader.loadClass(context.getTargetClass().getName());
                // Looked up by name and parameter types, because the Method that JUnit holds
                // belongs to the old copy of the class.
                Method fresh = testClass.getDeclaredMethod(method.getName(), method.getParameterTypes());
                fresh.setAccessible(true);
                var constructor = testClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                try {
                    // A new instance also gets a new log list and a new client.
                    fresh.invoke(constructor.newInstance(), context.getArguments().toArray());
                } catch (InvocationTargetException failure) {
                    // Unwraps the failure so that JUnit reports the test's own assertion error
                    // rather than the reflection wrapper.
                    throw failure.getCause();
                }
            }
        }
    }
}
