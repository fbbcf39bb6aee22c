/*
 * Stand-in for the instantcoffee SDK, which cannot be had: build does nothing.
 */
package instantcoffee;

import android.content.Context;

public final class Builder {

    private Builder() {
    }

    public static void build(Context context, String key) {
    }
}
