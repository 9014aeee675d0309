package app.garvovex.tarmac.io.garvovex.offline;

import app.garvovex.tarmac.io.garvovex.domain.BoomTipReference;
import app.garvovex.tarmac.io.garvovex.domain.MeasurementUnit;
import app.garvovex.tarmac.io.garvovex.domain.Product;

import java.math.BigDecimal;

/**
 * Constants keyed by measurement unit 1, 2 or 3. Any other unit yields null, and unboxing that
 * null in arithmetic throws NullPointerException.
 */
public class NozzleCalculatorUtils {

    /**
     * Divisor used when converting flow ratios into an extender swath width for the given measurement unit.
     */
    public static Double getExtenderConstant(int measurementUnit) {
        switch (measurementUnit) {
            case MeasurementUnit.GPA_ID:
                return 12.0d;
            case MeasurementUnit.GAL_ID:
                return 12.0d;
            case MeasurementUnit.LITRES_PER_HA_ID:
                return 100.0d;
        }
        return null;
    }

    public static Double getBroadcastConstant(int measurementUnit) {
        switch (measurementUnit) {
            case MeasurementUnit.GPA_ID:
                return 5940.0d;
            case MeasurementUnit.GAL_ID:
                return 136.36d;
            case MeasurementUnit.LITRES_PER_HA_ID:
                return 60000.0d;
        }
        return null;
    }

    /**
     * Application type 1 uses tip spacing, 2 uses band width and tips per band, 3 uses swath. Other
     * inputs may be null, but the ones the type reads may not be. Tip spacing and tips per band are
     * truncated to int. Example, type 1, unit 1: tip spacing 20, speed 5, application rate 15 gives
     * 1500 / 5940 ≈ 0.2525. An unknown type gives 0.0.
     */
    public static Double getRequiredFlow(int applicationType, int measurementUnit, BigDecimal tipSpacing, BigDecimal speed, BigDecimal applicationRate, BigDecimal tipsPerBand, BigDecimal bandWidth, BigDecimal swath) {
        switch (applicationType) {
            case RealmConstants.APPLICATION_TYPE_BROADCAST:
                return (tipSpacing.intValue() * speed.doubleValue() * applicationRate.doubleValue()) / getBroadcastConstant(measurementUnit);
            case RealmConstants.APPLICATION_TYPE_BANDING:
                return (bandWidth.doubleValue() * applicationRate.doubleValue() * speed.doubleValue()) / (getBroadcastConstant(measurementUnit) * tipsPerBand.intValue());
            case RealmConstants.APPLICATION_TYPE_BOOMLESS:
                return (swath.doubleValue() * applicationRate.doubleValue() * speed.doubleValue()) / getBoomlessConstant(measurementUnit);
        }
        return 0.0;
    }

    //This method allows to calculate the extender swath in ft or m
    public static Double getExtenderSwath(int measurementUnit, Double tipSpacing, BoomTipReference extender, Product product) {
        // Example, unit 1: tip spacing 0.5, product reference 0.4, extender reference 0.2 gives
        // 0.2 / 2.4 ≈ 0.083.
        return (tipSpacing * product.getReferenceFlow(measurementUnit).doubleValue()) / (extender.getReferenceFlow(measurementUnit).doubleValue() * NozzleCalculatorUtils.getExtenderConstant(measurementUnit));
    }


    public static Double getBoomlessConstant(int measurementUnit) {
        if (measurementUnit == MeasurementUnit.GPA_ID) {
            return 495.0d;
        } else if (measurementUnit == MeasurementUnit.GAL_ID) {
            return 11.36d;
        } else if (measurementUnit == MeasurementUnit.LITRES_PER_HA_ID) {
            return 600.0d;
        }
        return null;

    }

    public static Double getWaterDensity(int measurementUnit) {
        if (measurementUnit == MeasurementUnit.GPA_ID) {
            return 8.34d;
        } else if (measurementUnit == MeasurementUnit.GAL_ID) {
            return 8.34d;
        } else if (measurementUnit == MeasurementUnit.LITRES_PER_HA_ID) {
            return 1.0d;
        }
        return null;
    }

    /**
     * Lower bound an extender swath must reach to be listed.
     */
    public static Double getMinimumSwath(int measurementUnit) {
        if (measurementUnit == MeasurementUnit.GPA_ID) {
            return 5.0d;
        } else if (measurementUnit == MeasurementUnit.GAL_ID) {
            return 5.0d;
        } else if (measurementUnit == MeasurementUnit.LITRES_PER_HA_ID) {
            return 1.5d;
        }
        return null;
    }
}
