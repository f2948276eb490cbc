/*
 * Holds one navigation entry: its kind, display title and target link, as public mutable fields.
 */
package net.cyveto.utils;

public class NavItem {
    public NavMenuParser.NavItemType type;
    public String title;
    public String link;

    public NavItem(NavMenuParser.NavItemType type, String title, String link) {
        this.type = type;
        this.title = title;
        this.link = link;
    }
}
