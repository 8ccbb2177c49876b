/*
 * Builds the provider query string for one family: "Roboto" gives "name=Roboto".
 */
package beldalor.claptofindphone.utils;

/**
 * The downloadable-fonts provider's query for one font family.
 */
public class FontQuery {
    private final String familyName;

    public FontQuery(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return "name=" + familyName;
    }
}
