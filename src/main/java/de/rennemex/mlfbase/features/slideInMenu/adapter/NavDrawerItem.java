/*
 * Immutable pair of the module name a slide-in menu entry stands for and the title the list
 * displays, both fixed in the constructor.
 */
package de.rennemex.mlfbase.features.slideInMenu.adapter;

/**
 * An entry of the slide-in menu: the module it opens and the title it shows.
 */
public class NavDrawerItem {
    private final String name;
    private final String title;

    public NavDrawerItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public CharSequence getTitle() {
        return title;
    }
}
