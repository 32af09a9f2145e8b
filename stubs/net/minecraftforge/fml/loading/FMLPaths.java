// Stand-in for Forge 47's FMLPaths: folders below the game folder, which whoever starts the client sets.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        gameDir = rootPath.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve(folder);
    }
}
