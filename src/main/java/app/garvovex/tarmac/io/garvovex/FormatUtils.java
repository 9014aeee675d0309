/*
 * Static helpers that turn numbers and parameter values into display text. Values are joined with
 * a unit label looked up per parameter id, decimals are cut to a fixed number of fraction digits
 * instead of rounded, and formatField wraps the name and value in HTML so the value shows in bold.
 * Several helpers turn a null value into empty text rather than failing.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import app.garvovex.tarmac.io.garvovex.domain.Parameter;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FormatUtils {
    /**
     * First placeholder takes the parameter name, second the value with its unit; the bold tag is
     * parsed by Html.fromHtml.
     */
    public static final String FIELD_FORMAT = "%s: <b>%s</b>";

    /**
     * Returns whichever name is non-null, or both joined with " & " ("A" and "B" give "A & B");
     * when both are null the result is null.
     */
    public static String joinNames(String first, String second) {
        String result;
        if (first == null) {
            result = second;
        } else if (second == null) {
            result = first;
        } else {
            result = String.format("%s & %s", first, second);
        }

        return result;
    }

    public static String formatParameter(Context context, Parameter parameter, ParameterValue value) {
        return formatParameter(context, parameter.getParameter(), value);
    }

    /**
     * With a null value the result is a space followed by the unit label.
     */
    public static String formatParameter(Context context, String parameterId, ParameterValue value) {
        return String.format(
                "%s %s",
                value == null ? "" : value.toString(),
                RestClientConstants.getUnitLabelForParameter(context, parameterId)
        );
    }

    /**
     * The number goes through formatDecimalValue, so it shows at most two decimals, truncated.
     */
    public static String formatParameter(Context context, String parameterId, BigDecimal number) {
        return String.format(
                "%s %s",
                number == null ? "" : formatDecimalValue(number),
                RestClientConstants.getUnitLabelForParameter(context, parameterId)
        );
    }

    public static String formatDecimalValue(BigDecimal number) {
        return formatDecimalValue(number, false, 2);
    }

    /**
     * Truncates rather than rounds: setScale with RoundingMode.DOWN cuts extra digits first, so
     * 2.349 at precision 2 gives "2.34". Trailing zeros are kept only when forced: 2.5 gives
     * "2.5", or "2.50" when forced. Grouping is off, so 1234.5 stays "1234.5".
     */
    public static String formatDecimalValue(BigDecimal number, boolean forcePrecision, int precision) {
        if (number == null) {
            return "";
        }
        BigDecimal scale = number.setScale(precision, RoundingMode.DOWN);
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(precision);
        format.setMinimumFractionDigits(forcePrecision ? precision : 0);
        format.setGroupingUsed(false);
        return format.format(scale);
    }

    /**
     * Both ends are truncated to two decimals and share one pressure unit label, so 1.5 and 3 give
     * "1.5 - 3 " followed by that label.
     */
    public static String formatPressureRange(Context context, BigDecimal pressureFrom, BigDecimal pressureTo) {
        return String.format(
                "%s - %s %s",
                formatDecimalValue(pressureFrom),
                formatDecimalValue(pressureTo),
                RestClientConstants.getUnitLabelForParameter(context, RestClientConstants.DROPLET_PRESSURE)
        );
    }

    /**
     * Skips null and empty strings and puts a newline after each of the rest, then trims the last
     * newline, so ("a", null, "b") gives "a\nb" and input with nothing usable gives "".
     */
    public static String joinsMultiLine(String... strings) {
        StringBuffer buffer = new StringBuffer();
        for (String string : strings) {
            if (string != null && !string.isEmpty()) {
                buffer.append(string);
                buffer.append("\n");
            }
        }
        if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\n') {
            buffer.setLength(buffer.length() - 1);
        }

        return buffer.toString();
    }

    /**
     * The value goes through the BigDecimal overload, so it is truncated to two decimals before
     * being made bold.
     */
    public static Spanned formatField(Context context, String parameterId, BigDecimal value) {
        String formatValue = formatParameter(context, parameterId, value);

        return Html.fromHtml(String.format(FIELD_FORMAT,
                RestClientConstants.getNameForParameter(context, parameterId), formatValue));
    }

    public static Spanned formatField(Context context, String parameterId, ParameterValue value) {
        return Html.fromHtml(String.format(
                FIELD_FORMAT,
                RestClientConstants.getNameForParameter(context, parameterId),
                formatParameter(context, parameterId, value)
        ));

    }

    /**
     * Gives the same result as formatDecimalValue(number): at most two decimals, truncated, no
     * forced zeros, no grouping.
     */
    public static String formatPressure(BigDecimal number) {
        if (number == null) {
            return "";
        }
        BigDecimal scale = number.setScale(2, RoundingMode.DOWN);
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(0);
        format.setGroupingUsed(false);
        return format.format(scale);
    }

    public static final BigDecimal ONE_BAR_TO_PSI_MULTIPLIER = new BigDecimal("14.5037738007");
    /**
     * Divides by the psi-per-bar factor and rounds half up to two decimals, so 30 psi gives 2.07
     * bar.
     */
    public static BigDecimal convertPsiToBar(BigDecimal pressure) {
        return pressure.divide(ONE_BAR_TO_PSI_MULTIPLIER, 2, BigDecimal.ROUND_HALF_UP);
    }
}
