/*
 * One search hit, built either from a single product with its required pressure and swath, or from
 * a double nozzle whose two droplet lists are merged. Pressure and swath are stored as text. They
 * come out as BigDecimal through BigDecimalUtils and go in as BigDecimal through toString.
 * Parceler handles the item through its getters and setters.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.tarmac.commons.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class SearchResultItem {

    private Product product;
    /**
     * Text form; getRequiredPressure parses it on each call.
     */
    private String requiredPressure;
    private String requiredSwath;
    private List<PressureForDropletSize> droplets;
    private DoubleNozzle doubleNozzle;

    public SearchResultItem() {
    }

    /**
     * Single-product hit; keeps the given droplet list itself, not a copy.
     */
    public SearchResultItem(String requiredPressure, String requiredSwath, Product product, List<PressureForDropletSize> droplets) {
        this.requiredPressure = requiredPressure;
        this.requiredSwath = requiredSwath;
        this.product = product;
        this.droplets = droplets;
    }

    /**
     * Copies the first list, then appends the second, so neither argument is changed. For example,
     * 2 and 3 entries give 5, with the first list's entries first. A null for either list throws
     * NullPointerException.
     */
    public SearchResultItem(DoubleNozzle doubleNozzle, List<PressureForDropletSize> droplets, List<PressureForDropletSize> droplets2) {
        this.doubleNozzle = doubleNozzle;
        this.droplets = new ArrayList<>(droplets);
        this.droplets.addAll(droplets2 );
    }

    public DoubleNozzle getDoubleNozzle() {
        return doubleNozzle;
    }

    /**
     * Parsed on every call from the stored text.
     */
    public BigDecimal getRequiredPressure() {
        return BigDecimalUtils.fromString(requiredPressure);
    }

    public BigDecimal getRequiredSwath() {
        return BigDecimalUtils.fromString(requiredSwath);
    }

    public Product getProduct() {
        return product;
    }

    public List<PressureForDropletSize> getDroplets() {
        return droplets;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setDroplets(List<PressureForDropletSize> droplets) {
        this.droplets = droplets;
    }

    /**
     * Stores BigDecimal.toString, e.g. 2.50 becomes "2.50" and 1E+3 stays "1E+3"; null stays null.
     */
    public void setRequiredPressure(BigDecimal requiredPressure) {
        this.requiredPressure = requiredPressure == null ? null : requiredPressure.toString();
    }

    /**
     * Same conversion as the pressure setter: toString for a value, null kept as null.
     */
    public void setRequiredSwath(BigDecimal requiredSwath) {
        this.requiredSwath = requiredSwath == null ? null : requiredSwath.toString();
    }
}
