/*
 * Holds one fixed table for the whole process that maps exact route strings to replacement routes;
 * the private constructor fills it once.
 */
package net.fenrezo.android.common.router;

import androidx.collection.ArrayMap;

public class RouteAliases {

    private static final RouteAliases INSTANCE = new RouteAliases();

    private final ArrayMap<String, String> aliases = new ArrayMap<>();

    private RouteAliases() {
        aliases.put("OATeacherCheckOn/transferPage", "user/transferPage?typeCode=40");

        aliases.put("study/flashCardEnter", "main/indexPage?tab=flashCard");

    }

    public static RouteAliases getInstance() {
        return INSTANCE;
    }

    /**
     * Exact, case-sensitive lookup that returns null for any path not in the table, which callers
     * treat as having no alias.
     */
    public String resolveAlias(String path) {
        return aliases.get(path);
    }
}
