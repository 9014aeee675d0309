package app.garvovex.tarmac.io.garvovex.domain;

/**
 * A country known only by its name, as stores list it.
 */
public class Country {

    private String name;

    public Country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Pickers show countries through toString, so this is the name.
    @Override
    public String toString() {
        return name;
    }
}
