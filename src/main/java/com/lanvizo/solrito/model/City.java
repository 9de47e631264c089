/*
 * Mutable holder of a city's name and its districts; area stays null until setArea is called, so
 * readers must not assume a list.
 */
package com.lanvizo.solrito.model;

import java.util.List;

/** One city of taiwan.json with its districts. */
public class City {
    private String name;
    private List<Area> area;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Area> getArea() {
        return area;
    }

    public void setArea(List<Area> area) {
        this.area = area;
    }
}
