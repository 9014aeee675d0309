/*
 * Serializable holder mapping an integer key to a Product; the map starts empty and can be
 * replaced with the setter.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OfflineProduct implements Serializable {

    private Map<Integer, Product> productPerUnits;

    public OfflineProduct() {
        productPerUnits = new HashMap<>();
    }

    public Map<Integer, Product> getProductPerUnits() {
        return productPerUnits;
    }

    public void setProductPerUnits(Map<Integer, Product> productPerUnits) {
        this.productPerUnits = productPerUnits;
    }


    /**
     * Returns the id of whichever Product the HashMap iterator yields first; on an empty map
     * next() throws NoSuchElementException.
     */
    public int getProductId() {
        return productPerUnits.values().iterator().next().getId();
    }

}
