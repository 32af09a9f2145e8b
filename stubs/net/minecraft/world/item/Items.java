// Stand-in for Minecraft 1.20.1's Items: the items the mod names, and any other by its id.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();
    public static final Item f_42109_ = byId("tripwire_hook");
    public static final Item f_151049_ = byId("amethyst_shard");
    public static final Item f_42390_ = byId("diamond_pickaxe");
    public static final Item f_42009_ = byId("chest");
    public static final Item f_42279_ = byId("turtle_egg");

    public static Item byId(String id) {
        // An unknown id makes a new item here, while Minecraft's registry gives air.
        return BY_ID.computeIfAbsent(id, Item::new);
    }
}
