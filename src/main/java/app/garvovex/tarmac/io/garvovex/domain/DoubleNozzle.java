package app.garvovex.tarmac.io.garvovex.domain;

import android.util.Pair;

import app.garvovex.tarmac.io.garvovex.offline.NozzleCalculatorUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * This class represents a double nozzle formed by two product models.
 * It contains its own logic to calculate its min/max speeds as well as the setpoints for the
 * both nozzles that form it.
 */
public class DoubleNozzle {
    /**
     * The first nozzle alone sets the min speed. Both nozzles together set the max speed.
     */
    private final Pair<Product, Product> nozzles;
    private final int measurementUnit;
    private final BigDecimal applicationRate;
    private final BigDecimal nozzleSpace;
    private final int tempId;

    /**
     * Constructor
     *
     * @param nozzle1         nozzle model of the first double nozzle item.
     * @param nozzle2         nozzle model of the second double nozzle item.
     * @param id              temporary identifier of this double nozzle.
     * @param measurementUnit the measurement system.
     * @param applicationRate the application rate value of this nozzle.
     * @param nozzleSpace     the nozzle space corresponding to this nozzle.
     */
    public DoubleNozzle(Product nozzle1, Product nozzle2, int id, int measurementUnit, BigDecimal applicationRate, BigDecimal nozzleSpace) {
        this.nozzles = new Pair<>(nozzle1, nozzle2);
        this.tempId = id;
        this.measurementUnit = measurementUnit;
        this.applicationRate = applicationRate;
        this.nozzleSpace = nozzleSpace;
    }

    /**
     * Returns the min speed of this double nozzle.
     * This is calculated from the first nozzle of the pair.
     *
     * @return the nozzle's min speed.
     */
    public BigDecimal getMinSpeed() {
        // Only the first nozzle at its min pressure is used. The square root is taken in double,
        // so the result has double precision at that step.
        if (measurementUnit == MeasurementUnit.LITRES_PER_HA_ID) {// go through boomless app rate calculation
            // min speed = sqrt(nozzle.minPress/3) * nozzle.refFlow * boomlessConstant / (appRate * nozzleSpace/100);
            BigDecimal thirdMinPres = new BigDecimal(3);
            BigDecimal partialResult = BigDecimal.valueOf(Math.sqrt(nozzles.first.getMinPressure().divide(thirdMinPres, MathContext.DECIMAL64).doubleValue())).multiply(nozzles.first.getReferenceFlow(measurementUnit))
                    .multiply(BigDecimal.valueOf(NozzleCalculatorUtils.getBoomlessConstant(measurementUnit).doubleValue()));
            // Dividing by 100 always gives an exact decimal, so no MathContext is needed. A zero
            // application rate or nozzle space throws ArithmeticException.
            return partialResult.divide(applicationRate.multiply(nozzleSpace.divide(new BigDecimal(100))), MathContext.DECIMAL64).setScale(2, RoundingMode.CEILING);
        } else { // go through broadcast app rate calculation
            // min speed = sqrt(nozzle.minPress / nozzle.refPress) *  nozzle.refFlow * broadcastConstant / (appRate * nozzleSpace);
            BigDecimal partialResult = BigDecimal.valueOf(Math.sqrt(nozzles.first.getMinPressure().divide(nozzles.first.getReferencePressure(), MathContext.DECIMAL64).doubleValue())).multiply(nozzles.first.getReferenceFlow(measurementUnit));
            partialResult = partialResult.multiply(BigDecimal.valueOf(NozzleCalculatorUtils.getBroadcastConstant(measurementUnit).doubleValue()));
            // CEILING rounds up, for example 4.321 to 4.33, so a speed is never shown lower than
            // calculated.
            return partialResult.divide(applicationRate.multiply(nozzleSpace), MathContext.DECIMAL64).setScale(2, RoundingMode.CEILING);
        }
    }

    /**
     * Returns the max speed of this double nozzle.
     *
     * @return the nozzle's max speed.
     */
    public BigDecimal getMaxSpeed() {
        // Both nozzles spray at once, so their reference flows are added. For example, 0.2 + 0.3 =
        // 0.5.
        BigDecimal combinedNozzle = nozzles.first.getReferenceFlow(measurementUnit).add(nozzles.second.getReferenceFlow(measurementUnit));
        if (measurementUnit == MeasurementUnit.LITRES_PER_HA_ID) { // go through boomless app rate calculation
            // combinedNozzle.refFlow * boomlessConstant / (appRate * nozzleSpace/100);
            BigDecimal partialResult = applicationRate.multiply(nozzleSpace.divide(new BigDecimal(100)));
            // The constant is converted through double before the multiplication.
            combinedNozzle = combinedNozzle.multiply(BigDecimal.valueOf(NozzleCalculatorUtils.getBoomlessConstant(measurementUnit).doubleValue())).divide(partialResult, MathContext.DECIMAL64);
        } else { // go through broadcast app rate calculation
            //combinedNozzle.refFlow * broadcastConstant / (appRate * nozzleSpace);
            BigDecimal partialResult = applicationRate.multiply(nozzleSpace);
            combinedNozzle = combinedNozzle.multiply(BigDecimal.valueOf(NozzleCalculatorUtils.getBroadcastConstant(measurementUnit).doubleValue())).divide(partialResult, MathContext.DECIMAL64);
        }
        return combinedNozzle.setScale(2, RoundingMode.CEILING);
    }

    /**
     * Returns the setpoint of the nozzle sent as a parameter.
     *
     * @return the setpoint value for the requested nozzle.
     */
    private BigDecimal getSetPoint(Product nozzle) {
        // Each setpoint uses only that nozzle's reference flow, with the same application rate and
        // spacing as the speeds. It is rounded up to two decimals.
        if (measurementUnit == MeasurementUnit.LITRES_PER_HA_ID) {// go through boomless app rate calculation
            // nozzleRefFlow * boomlessConstant / (appRate * nozzleSpace/100);
            BigDecimal partialResult = applicationRate.multiply(nozzleSpace.divide(new BigDecimal(100)));
            partialResult = nozzle.getReferenceFlow(measurementUnit).multiply(BigDecimal.valueOf(NozzleCalculatorUtils.getBoomlessConstant(measurementUnit).doubleValue())).divide(partialResult, MathContext.DECIMAL64);
            return partialResult.setScale(2, RoundingMode.CEILING);
        } else {// go through broadcast app rate calculation
            // nozzleRefFlow * broadcastConstant / (appRate * nozzleSpace);
            BigDecimal partialResult = applicationRate.multiply(nozzleSpace);
            partialResult = nozzle.getReferenceFlow(measurementUnit).multiply(BigDecimal.valueOf(NozzleCalculatorUtils.getBroadcastConstant(measurementUnit).doubleValue())).divide(partialResult, MathContext.DECIMAL64);
            return partialResult.setScale(2, RoundingMode.CEILING);
        }
    }

    /**
     * @return the setpoint for the first nozzle of the pair.
     */
    public BigDecimal getSetPoint1() {
        return getSetPoint(nozzles.first);
    }

    /**
     * @return the setpoint for the second nozzle of the pair.
     */
    public BigDecimal getSetPoint2() {
        return getSetPoint(nozzles.second);
    }

    /**
     * @return nozzle1 in this nozzle-pair
     */
    public Product getFirstNozzle() {
        return nozzles.first;
    }

    /**
     * @return nozzle2 in this nozzle-pair
     */
    public Product getSecondNozzle() {
        return nozzles.second;
    }

    public int getTempId() {
        return tempId;
    }
}
