/*
 * Holds one product record that Realm stores and that Parceler serializes as a bean through its
 * Realm proxy class. The stored fields keep raw metric and imperial values (mostly strings, flows
 * as Doubles), plus per-droplet-size pressure entries. The @Ignore fields are not persisted. They
 * stay null until loadProductDetails copies language texts in and parses either the metric or the
 * imperial set into BigDecimals, so their getters are only meaningful after that call. Static
 * sortProductsByRegion orders a query result by each product's chemical family ranking for a
 * region and trims it to a requested count.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.content.Context;

import app.garvovex.tarmac.io.garvovex.FormatUtils;
import app.garvovex.tarmac.io.garvovex.domain.parcelConverters.RealmListParcelConverter;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ProductRealmProxy;
import io.tarmac.commons.utils.BigDecimalUtils;
import io.tarmac.commons.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;

@Parcel(analyze = Product.class, value = Parcel.Serialization.BEAN, implementations = app_garvovex_tarmac_io_pentair_domain_ProductRealmProxy.class)
public class Product extends RealmObject {

    /**
     * Realm primary key; it also travels through the Parcel wrapper via getId and setId.
     */
    @PrimaryKey
    private int id;
    private String pwmCompatible;
    private String fastCapNumber;
    private String driftableFine10;
    private String driftableFine15;
    private String driftableFine20;
    private String driftableFine30;
    private String driftableFine40;
    private String driftableFine50;
    private String driftableFine60;
    private String driftableFine70;
    private String driftableFine80;
    private String driftableFine90;
    private String driftableFine100;
    private String driftableFine115;
    private String strainerMesh;
    private String partNumber;
    /**
     * Its ranking per region is the sort key in sortProductsByRegion, so every product sorted
     * there needs a non-null family.
     */
    @SuppressWarnings("unused")
    private ChemicalFamily family;
    @SuppressWarnings("unused")
    private ApplicationType applicationType;
    private String url;
    private String refPressBAR;
    private String refFlowLPM;
    /**
     * Flow limits are stored as Doubles while the other numeric values are strings, so
     * loadProductDetails converts them with fromDouble instead of fromString.
     */
    private Double maxFlowLPM;
    private Double minFlowLPM;
    private String minPressBAR;
    private String maxPressBAR;
    private String maxSwathm;
    private String obh35cmSpacing;
    private String obh50cmSpacing;
    private String refPressPSI;
    private String refFlowGPM;
    private Double maxFlowGPM;
    private Double minFlowGPM;
    private String minPressPSI;
    private String maxPressPSI;
    private String maxSwathFT;
    private String obh15inSpacing;
    private String obh20inSpacing;
    @Ignore
    private String driftControl;
    @Ignore
    private String contact;
    @Ignore
    private String systemic;
    @Ignore
    private String pattern;
    @Ignore
    private String commonUse;
    @Ignore
    private String technology;
    private String partId;
    private String sprayAngle;
    private String soilApplied;
    private String connectionType;
    @SuppressWarnings("unused")
    private String image;
    /**
     * Parceler uses RealmListParcelConverter for this list property.
     */
    @ParcelPropertyConverter(RealmListParcelConverter.class)
    private RealmList<PressureForDropletSize> recommendedDropletSizes;
    @Ignore
    private String bodyMaterial;
    @Ignore
    private String orificeMaterial;
    @Ignore
    private String configuration;
    /**
     * The BigDecimal fields below hold whichever unit system was last passed to
     * loadProductDetails.
     */
    @Ignore
    private BigDecimal minPressure;
    @Ignore
    private BigDecimal maxPressure;
    @Ignore
    private BigDecimal referencePressure;
    @Ignore
    private BigDecimal referenceFlow;
    @Ignore
    private BigDecimal maxFlow;
    @Ignore
    private BigDecimal minFlow;
    @Ignore
    private BigDecimal maxSwath;
    @Ignore
    private BigDecimal optimalBoomHeight1;
    @Ignore
    private BigDecimal optimalBoomHeight2;
    /**
     * The driftFine fields are copies of the stored driftableFine values, made in
     * loadProductDetails so they are available alongside the other loaded details.
     */
    @Ignore
    private String driftFine10;
    @Ignore
    private String driftFine15;
    @Ignore
    private String driftFine20;
    @Ignore
    private String driftFine30;
    @Ignore
    private String driftFine40;
    @Ignore
    private String driftFine50;
    @Ignore
    private String driftFine60;
    @Ignore
    private String driftFine70;
    @Ignore
    private String driftFine80;
    @Ignore
    private String driftFine90;
    @Ignore
    private String driftFine100;
    @Ignore
    private String driftFine115;

    /**
     * Creating the list here lets the droplet-size filters iterate it on a freshly constructed
     * instance without a null check.
     */
    public Product() {
        recommendedDropletSizes = new RealmList<>();
    }

    public String getDriftableFine10() {
        return driftableFine10;
    }

    public void setDriftableFine10(String driftableFine10) {
        this.driftableFine10 = driftableFine10;
    }

    public String getDriftableFine15() {
        return driftableFine15;
    }

    public void setDriftableFine15(String driftableFine15) {
        this.driftableFine15 = driftableFine15;
    }

    public String getDriftableFine20() {
        return driftableFine20;
    }

    public void setDriftableFine20(String driftableFine20) {
        this.driftableFine20 = driftableFine20;
    }

    public String getDriftableFine30() {
        return driftableFine30;
    }

    public void setDriftableFine30(String driftableFine30) {
        this.driftableFine30 = driftableFine30;
    }

    public String getDriftableFine40() {
        return driftableFine40;
    }

    public void setDriftableFine40(String driftableFine40) {
        this.driftableFine40 = driftableFine40;
    }

    public String getDriftableFine50() {
        return driftableFine50;
    }

    public void setDriftableFine50(String driftableFine50) {
        this.driftableFine50 = driftableFine50;
    }

    public String getDriftableFine60() {
        return driftableFine60;
    }

    public void setDriftableFine60(String driftableFine60) {
        this.driftableFine60 = driftableFine60;
    }

    public String getDriftableFine70() {
        return driftableFine70;
    }

    public void setDriftableFine70(String driftableFine70) {
        this.driftableFine70 = driftableFine70;
    }

    public String getDriftableFine80() {
        return driftableFine80;
    }

    public void setDriftableFine80(String driftableFine80) {
        this.driftableFine80 = driftableFine80;
    }

    public String getDriftableFine90() {
        return driftableFine90;
    }

    public void setDriftableFine90(String driftableFine90) {
        this.driftableFine90 = driftableFine90;
    }

    public String getDriftableFine100() {
        return driftableFine100;
    }

    public void setDriftableFine100(String driftableFine100) {
        this.driftableFine100 = driftableFine100;
    }

    public String getDriftableFine115() {
        return driftableFine115;
    }

    public void setDriftableFine115(String driftableFine115) {
        this.driftableFine115 = driftableFine115;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getPartId() {
        return partId;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getFastCapNumber() {
        return fastCapNumber;
    }

    public String getSprayAngle() {
        return sprayAngle;
    }

    public String getStrainerMesh() {
        return strainerMesh;
    }

    public String getPwmCompatible() {
        return pwmCompatible;
    }

    public void setPwmCompatible(String pwmCompatible) {
        this.pwmCompatible = pwmCompatible;
    }

    public ChemicalFamily getFamily() {
        return family;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public String getSoilApplied() {
        return soilApplied;
    }

    /**
     * The file name is the part of getJoinedNames before the first space. For "X12 Y" the path is
     * <data dir>/garvovexDbUnzipped/images/X12.png. The File is only built, not checked, so it may
     * not exist.
     */
    public File getImage(Context context) {
        // split(" ")[0] yields the whole string when it contains no space, so a single-token name
        // is used as is.
        String imagePath = FileUtils.getDataDir(context).getAbsolutePath() + "/garvovexDbUnzipped/images/" + getJoinedNames().split(" ")[0] + ".png";
        return new File(imagePath);
    }

    public RealmList<PressureForDropletSize> getRecommendedDropletSizes() {
        return recommendedDropletSizes;
    }

    /**
     * Builds a new list in the original order, keeping entries whose measurement unit id equals
     * the argument; with no match the result is empty, not null.
     */
    public List<PressureForDropletSize> getRecommendedDropletSizes(int measurementUnitId) {
        List<PressureForDropletSize> result = new ArrayList<>();
        for (PressureForDropletSize pressureForDropletSize : recommendedDropletSizes) {
            if (pressureForDropletSize.getMeasurementUnit().getId() == measurementUnitId) {
                result.add(pressureForDropletSize);
            }
        }
        return result;
    }

    /**
     * If a pressure has no values then it should not be considered a recommended pressure.
     */
    public List<PressureForDropletSize> getRecommendedDropletSizesWithData() {
        List<PressureForDropletSize> result = new ArrayList<>();
        for (PressureForDropletSize ps : recommendedDropletSizes) {
            if (ps.getDropletSize() != null) result.add(ps);
        }
        return result;
    }

    /**
     * Applies both the droplet-size and the unit filters, so its result is always a subset of both
     * single-filter variants.
     */
    public List<PressureForDropletSize> getRecommendedDropletSizesWithData(int measurementUnitId) {
        List<PressureForDropletSize> result = new ArrayList<>();
        for (PressureForDropletSize ps : recommendedDropletSizes) {
            // The droplet-size check runs first, so entries without a droplet size are dropped
            // before their measurement unit is read.
            if (ps.getDropletSize() != null && ps.getMeasurementUnit().getId() == measurementUnitId)
                result.add(ps);
        }
        return result;
    }

    public String getJoinedNames() {
        // Also supplies the image file name in getImage.
        return FormatUtils.joinNames(fastCapNumber, partNumber);
    }

    /**
     * Null until loadProductDetails has run; after that it holds BAR or PSI depending on the unit
     * id that was passed.
     */
    public BigDecimal getReferencePressure() {
        return referencePressure;
    }

    public BigDecimal getReferenceFlow() {
        return referenceFlow;
    }

    public BigDecimal getMaxFlow() {
        return maxFlow;
    }

    public BigDecimal getMinFlow() {
        return minFlow;
    }

    public BigDecimal getMinPressure() {
        return minPressure;
    }

    public BigDecimal getMaxPressure() {
        return maxPressure;
    }

    public BigDecimal getMaxSwath() {
        return maxSwath;
    }

    public BigDecimal getOptimalBoomHeight1() {
        return optimalBoomHeight1;
    }

    public BigDecimal getOptimalBoomHeight2() {
        return optimalBoomHeight2;
    }

    public String getDriftFine10() {
        return driftFine10;
    }

    public String getDriftFine15() {
        return driftFine15;
    }

    public String getDriftFine20() {
        return driftFine20;
    }

    public String getDriftFine30() {
        return driftFine30;
    }

    public String getDriftFine40() {
        return driftFine40;
    }

    public String getDriftFine50() {
        return driftFine50;
    }

    public String getDriftFine60() {
        return driftFine60;
    }

    public String getDriftFine70() {
        return driftFine70;
    }

    public String getDriftFine80() {
        return driftFine80;
    }

    public String getDriftFine90() {
        return driftFine90;
    }

    public String getDriftFine100() {
        return driftFine100;
    }

    public String getDriftFine115() {
        return driftFine115;
    }

    public String getCommonUse() {
        return commonUse;
    }

    public String getDriftControl() {
        return driftControl;
    }

    public String getContact() {
        return contact;
    }

    public String getSystemic() {
        return systemic;
    }

    public String getPattern() {
        return pattern;
    }

    public String getTechnology() {
        return technology;
    }

    public String getBodyMaterial() {
        return bodyMaterial;
    }

    public String getOrificeMaterial() {
        return orificeMaterial;
    }

    public String getConfiguration() {
        return configuration;
    }

    /**
     * Unlike getReferenceFlow(), this parses the stored LPM or GPM string on every call and does
     * not depend on loadProductDetails having run.
     */
    public BigDecimal getReferenceFlow(int measurementUnitId) {
        BigDecimal productFlow;
        // unit id 3 selects the metric (LPM) values
        if (measurementUnitId == MeasurementUnit.LITRES_PER_HA_ID) {
            productFlow = BigDecimalUtils.fromString(refFlowLPM);
        } else {
            productFlow = BigDecimalUtils.fromString(refFlowGPM);
        }

        return productFlow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFastCapNumber(String fastCapNumber) {
        this.fastCapNumber = fastCapNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public void loadProductDetails(ProductLanguage productLanguage, int measurementUnitId) {

        // With a null productLanguage the text fields keep whatever they held before, null on a
        // fresh instance.
        if (productLanguage != null) {
            this.commonUse = productLanguage.getCommonUse();
            this.driftControl = productLanguage.getDriftControl();
            this.contact = productLanguage.getContact();
            this.systemic = productLanguage.getSystemic();
            this.pattern = productLanguage.getPattern();
            this.technology = productLanguage.getTechnology();
            this.bodyMaterial = productLanguage.getBodyMaterial();
            this.orificeMaterial = productLanguage.getOrificeMaterial();
            this.configuration = productLanguage.getConfiguration();
        }

        // unit id 3 selects the metric values, anything else the imperial ones
        if (measurementUnitId == MeasurementUnit.LITRES_PER_HA_ID) {
            // Example: with the litres-per-hectare id, referencePressure comes from refPressBAR
            // and optimalBoomHeight1 from obh35cmSpacing; any other id takes refPressPSI and
            // obh15inSpacing.
            this.referencePressure = BigDecimalUtils.fromString(refPressBAR);
            this.referenceFlow = BigDecimalUtils.fromString(refFlowLPM);
            this.maxFlow = BigDecimalUtils.fromDouble(maxFlowLPM);
            this.minFlow = BigDecimalUtils.fromDouble(minFlowLPM);
            this.minPressure = BigDecimalUtils.fromString(minPressBAR);
            this.maxPressure = BigDecimalUtils.fromString(maxPressBAR);
            this.maxSwath = BigDecimalUtils.fromString(maxSwathm);
            this.optimalBoomHeight1 = BigDecimalUtils.fromString(obh35cmSpacing);
            this.optimalBoomHeight2 = BigDecimalUtils.fromString(obh50cmSpacing);
        } else {
            this.referencePressure = BigDecimalUtils.fromString(refPressPSI);
            this.referenceFlow = BigDecimalUtils.fromString(refFlowGPM);
            this.maxFlow = BigDecimalUtils.fromDouble(maxFlowGPM);
            this.minFlow = BigDecimalUtils.fromDouble(minFlowGPM);
            this.minPressure = BigDecimalUtils.fromString(minPressPSI);
            this.maxPressure = BigDecimalUtils.fromString(maxPressPSI);
            this.maxSwath = BigDecimalUtils.fromString(maxSwathFT);
            this.optimalBoomHeight1 = BigDecimalUtils.fromString(obh15inSpacing);
            this.optimalBoomHeight2 = BigDecimalUtils.fromString(obh20inSpacing);
        }

        // The drift values are copied the same way for every unit id, since they have no metric or
        // imperial split.
        this.driftFine10 = driftableFine10;
        this.driftFine15 = driftableFine15;
        this.driftFine20 = driftableFine20;
        this.driftFine30 = driftableFine30;
        this.driftFine40 = driftableFine40;
        this.driftFine50 = driftableFine50;
        this.driftFine60 = driftableFine60;
        this.driftFine70 = driftableFine70;
        this.driftFine80 = driftableFine80;
        this.driftFine90 = driftableFine90;
        this.driftFine100 = driftableFine100;
        this.driftFine115 = driftableFine115;
    }

    /**
     * Returns null when toList gives null; otherwise the products sorted by ascending family
     * ranking for regionId, cut to at most numberOfRecommendations.
     */
    public static List<Product> sortProductsByRegion(RealmResults<Product> products, final int regionId, int numberOfRecommendations) {

        // Sorting happens on this list copy rather than on the RealmResults passed in.
        List<Product> sortedProducts = GarvovexRealmAPI.toList(products);

        if (sortedProducts == null) {
            return null;
        }

        //sort recommendations
        Collections.sort(sortedProducts, new Comparator<Product>() {
            @Override
            public int compare(Product productX, Product productY) {
                ChemicalFamily familyX = productX.getFamily();
                ChemicalFamily familyY = productY.getFamily();
                // Rankings are Integers compared with compareTo, so lower values sort first;
                // because Collections.sort is stable, products with equal rankings keep the
                // sequence toList produced.
                Integer pointsX = familyX.getFamilyRanking(regionId);
                Integer pointsY = familyY.getFamilyRanking(regionId);
                return pointsX.compareTo(pointsY);
            }
    });

        // cap the limit at the list size so subList does not run past the end
        int limit = ((sortedProducts.size() <= numberOfRecommendations) ? sortedProducts.size() : numberOfRecommendations);
        // Example: five products and a request for 3 return the first three; a request for 8
        // returns all five. The result is a subList view backed by sortedProducts, and a negative
        // request makes subList throw.
        return sortedProducts.subList(0, limit);
    }
}
