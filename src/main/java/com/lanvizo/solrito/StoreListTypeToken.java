/*
 * Subclassing Gson's TypeToken keeps the full List<Store> generic type available at runtime
 * despite erasure.
 */
package com.lanvizo.solrito;

import com.lanvizo.solrito.api.model.Store;

import java.util.List;

public final class StoreListTypeToken extends com.google.gson.reflect.TypeToken<List<Store>> {}
