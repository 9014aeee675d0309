package app.garvovex.tarmac.io.garvovex.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Result of one search: the matching items together with the flow rate and speed they were found
 * for.
 */
public class SearchResult {

    /**
     * Starts empty. setProducts can set it to null, which addProduct, sortProductsByRegion and
     * getStartingProduct handle.
     */
    private List<SearchResultItem> products = new ArrayList<>();
    private BigDecimal atFlowRate;
    /**
     * Defaults to zero, so getStartingProduct always has a speed to compare against.
     */
    private BigDecimal speedSelected = BigDecimal.ZERO;
    private boolean isDoubleNozzleSearch = false;

    public SearchResult() {
    }

    public SearchResult(BigDecimal atFlowRate) {
        this.atFlowRate = atFlowRate;
    }

    public BigDecimal getSpeedSelected() {
        return speedSelected;
    }

    public void setSpeedSelected(BigDecimal speedSelected) {
        this.speedSelected = speedSelected;
    }

    public BigDecimal getAtFlowRate() {
        return atFlowRate;
    }

    public List<SearchResultItem> getSearchResultItems() {
        return products;
    }

    public void setAtFlowRate(BigDecimal atFlowRate) {
        this.atFlowRate = atFlowRate;
    }

    public void setProducts(List<SearchResultItem> products) {
        this.products = products;
    }

    public void addProduct(SearchResultItem product) {
        if (products == null) {
            products = new ArrayList<>();
        }
        products.add(product);
    }

    /**
     * Sorts the result's own list in place by ascending family ranking for the region.
     * Collections.sort is stable, so items with equal rankings keep their earlier order.
     * Double-nozzle results rank by the first nozzle's family and others by the product's family,
     * so the flag must be set before sorting.
     */
    public static void sortProductsByRegion(final SearchResult result, final int regionId) {
        List<SearchResultItem> items = result.getSearchResultItems();
        if (items == null) {
            return;
        }
        Collections.sort(items, new Comparator<SearchResultItem>() {
            @Override
            public int compare(SearchResultItem item, SearchResultItem other) {
                Integer rankingOne;
                Integer rankingTwo;
                if (result.isDoubleNozzleSearch) {
                    rankingOne = item.getDoubleNozzle().getFirstNozzle().getFamily().getFamilyRanking(regionId);
                    rankingTwo = other.getDoubleNozzle().getFirstNozzle().getFamily().getFamilyRanking(regionId);
                } else {
                    rankingOne = item.getProduct().getFamily().getFamilyRanking(regionId);
                    rankingTwo = other.getProduct().getFamily().getFamilyRanking(regionId);
                }
                return rankingOne.compareTo(rankingTwo);
            }
        });
    }

    public void setDoubleNozzleSearch(boolean isDoubleNozzleSearch) {
        this.isDoubleNozzleSearch = isDoubleNozzleSearch;
    }

    public boolean isDoubleNozzleSearch() {
        return isDoubleNozzleSearch;
    }

    /**
     * Get the index for the starting product taking into account the speed
     * selected.
     *
     * @return the index of the starting product
     */
    public int getStartingProduct() {
        // Speed ranges are inclusive at both ends. The loop does not stop at a match, so the last
        // item whose range holds the speed wins; with no match or an empty or null list, the result
        // is 0.
        // Example: ranges 0–5 and 4–8 with speed 4 give index 1.
        int startingProductIndex = 0;
        if (products != null && !products.isEmpty()) {
            for (int i = 0; i < products.size(); i++) {
                SearchResultItem item = products.get(i);
                if (speedSelected.compareTo(item.getDoubleNozzle().getMinSpeed()) >= 0
                        && speedSelected.compareTo(item.getDoubleNozzle().getMaxSpeed()) <= 0) {
                    startingProductIndex = i;
                }
            }
        }

        return startingProductIndex;
    }
}
