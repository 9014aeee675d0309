// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import app.garvovex.tarmac.io.garvovex.domain.ChemicalCompany;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalType;

/**
 * The accessors Realm's generated proxy of Chemical overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_ChemicalRealmProxyInterface {

    String realmGet$comments();
    ChemicalCompany realmGet$company();
    RealmList realmGet$dropletSizes();
    ChemicalFamily realmGet$family();
    int realmGet$id();
    String realmGet$name();
    boolean realmGet$tipSizing();
    ChemicalType realmGet$type();
    void realmSet$comments(String comments);
    void realmSet$company(ChemicalCompany company);
    void realmSet$dropletSizes(RealmList dropletSizes);
    void realmSet$family(ChemicalFamily family);
    void realmSet$id(int id);
    void realmSet$name(String name);
    void realmSet$tipSizing(boolean tipSizing);
    void realmSet$type(ChemicalType type);
}
