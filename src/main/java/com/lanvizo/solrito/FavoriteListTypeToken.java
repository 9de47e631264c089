package com.lanvizo.solrito;

import com.lanvizo.solrito.api.model.Favorite;

import java.util.List;

import com.google.gson.reflect.TypeToken;

// Carries the generic list type for Gson.
public final class FavoriteListTypeToken extends TypeToken<List<Favorite>> {
}
