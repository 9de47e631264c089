/*
 * Gson type token for List<Store>, so fromJson can build a typed store list.
 */
package app.auth;

import com.lanvizo.solrito.api.model.Store;

import java.util.List;

public final class StoreListToken extends com.google.gson.reflect.TypeToken<List<Store>> {
}
