package com.lanvizo.solrito;

import com.lanvizo.solrito.api.model.Store;

import java.util.List;

public final class StoreListTypeToken extends t8.a_2<List<Store>> {}
