/*
 * Treats a null collection the same as an empty one.
 */
package com.nq.sdk.common.util;

import java.util.Collection;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }
}
