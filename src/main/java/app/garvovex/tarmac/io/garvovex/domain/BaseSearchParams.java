/*
 * Holds the inputs of a search: a chemical and its id, an application type, a product, decision
 * tree nodes, chemical families, free text and a list of per-parameter SearchField entries. It
 * also holds a saved flag and a timestamp for saved searches. The BEAN setting carries properties
 * through the getters and setters, which the companion Parcelable writer and reader call in a
 * fixed order. Lookups by parameter name scan searchFields in order and return the first match.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BaseSearchParams {

    /**
     * An Integer rather than an int, so the absence of a chosen chemical can be null; the parcel
     * writer stores a flag for that case.
     */
    private Integer chemicalId;
    /**
     * Starts empty so the lookups can iterate before any setter runs; setSearchField can replace
     * it with null, and the lookups assume it is not null.
     */
    private List<SearchField> searchFields = new ArrayList<>();
    private int productId;
    private List<String> decisionTreeNodes;

    private Chemical chemical;

    // Saved Search
    private boolean saved;
    private String  searchText;
    private long    timestamp;

    private int applicationTypeId;
    private List<String> chemicalFamily;


    public BaseSearchParams() {
    }

    public List<String> getChemicalFamily() {
        return chemicalFamily;
    }

    public void setChemicalFamily(List<String> value) {
        chemicalFamily = value;
    }

    public List<String> getDecisionTreeNodes() {
        return decisionTreeNodes;
    }

    public void setDecisionTreeNodes(List<String> value) {
        decisionTreeNodes = value;
    }

    public int getApplicationTypeId() {
        return applicationTypeId;
    }

    public void setApplicationTypeId(int value) {
        applicationTypeId = value;
    }

    public Integer getChemicalId() {
        return chemicalId;
    }

    public void setChemicalId(Integer chemicalId) {
        this.chemicalId = chemicalId;
    }

    public List<SearchField> getSearchField() {
        return searchFields;
    }

    public void setSearchField(List<SearchField> searchField) {
        this.searchFields = searchField;
    }

    public Chemical getChemical() {
        return chemical;
    }

    public void setChemical(Chemical chemical) {
        this.chemical = chemical;
    }

    /**
     * Returns the value of the first field whose parameter name matches, or null if none does;
     * each field needs its parameter and value set, since both are dereferenced.
     */
    public BigDecimal getValueFor(String parameterName) {
        for (SearchField searchField: searchFields) {
            if (searchField.getParameter().getParameter().equals(parameterName)) {
                return searchField.getValue().getValue();
            }
        }
        return null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchQuery) {
        this.searchText = searchQuery;
    }

    /**
     * A linear scan, so when two fields share a parameter name only the first is ever returned.
     */
    public SearchField getSearchFieldForParameter(String parameter) {

        for (SearchField searchField: searchFields) {
            if (searchField.getParameter().getParameter().equals(parameter)) {
                return searchField;
            }
        }

        return null;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * True when any field carries the "doubleNozzle" parameter, whatever its value.
     */
    public boolean isDoubleNozzle(){
        return getSearchFieldForParameter("doubleNozzle") != null;
    }

}
