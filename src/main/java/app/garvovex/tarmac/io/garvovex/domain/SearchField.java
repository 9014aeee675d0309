/*
 * One search criterion: a Parameter paired with a ParameterValue, parcelled through Parceler by
 * its getters and setters. getName gets the parameter's display name by passing a Context and the
 * parameter's name to RestClientConstants.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.content.Context;

import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class SearchField {

    private Parameter parameter;
    private ParameterValue value;

    /**
     * Leaves both parts null; used by the Parcelable wrapper, which then sets them.
     */
    public SearchField() {
    }

    /**
     * Builds a fresh Parameter that holds only the given name.
     */
    public SearchField(String parameterName, ParameterValue value) {
        this.parameter = new Parameter();
        parameter.setParameter(parameterName);
        this.value = value;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    public ParameterValue getValue() {
        return value;
    }

    public void setValue(ParameterValue value) {
        this.value = value;
    }

    /**
     * A null parameter, as left by the no-argument constructor, makes this throw
     * NullPointerException.
     */
    public String getName(Context context) {
        return RestClientConstants.getNameForParameter(context, parameter.getParameter());
    }
}
