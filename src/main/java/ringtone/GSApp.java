/*
 * Holds one app entry's name, icon string and package id, set in the constructor and readable
 * through the public fields or the getters.
 */
package ringtone;

public class GSApp {
   public String NAME;
   public String IC, PKG_ID;

    public GSApp(String name, String icon, String pkgID) {
        this.NAME = name;
        this.IC = icon;
        this.PKG_ID = pkgID;
    }

    public String getNAME() {
        return NAME;
    }

    public String getIC() {
        return IC;
    }

    public String getPKG_ID() {
        return PKG_ID;
    }
}
