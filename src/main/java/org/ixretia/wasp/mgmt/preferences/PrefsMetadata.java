/*
 * Describes a preference entry with four public string fields and defines value equality over all
 * four, each compared null-safely. equals and hashCode use the same fields, so instances can serve
 * as hash keys as long as the fields are not changed while stored.
 */
package org.ixretia.wasp.mgmt.preferences;

import java.io.Serializable;

public class PrefsMetadata implements Serializable {

    public String name;

    public String type;

    public String typeSpecific;

    public String configurationIface;


    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PrefsMetadata)) return false;

        final PrefsMetadata prefsMetadata = (PrefsMetadata) obj;

        // Null-safe comparison: two nulls count as equal, and null against non-null counts as
        // unequal.
        if (configurationIface != null ? !configurationIface.equals(prefsMetadata.configurationIface) : prefsMetadata.configurationIface != null) return false;
        if (name != null ? !name.equals(prefsMetadata.name) : prefsMetadata.name != null) return false;
        if (type != null ? !type.equals(prefsMetadata.type) : prefsMetadata.type != null) return false;
        if (typeSpecific != null ? !typeSpecific.equals(prefsMetadata.typeSpecific) : prefsMetadata.typeSpecific != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (name != null ? name.hashCode() : 0);
        // Folds each field with multiplier 29, treating null as 0, e.g. name "a" (hash 97) with
        // the rest null gives 97*29^3 = 2365733.
        result = 29 * result + (type != null ? type.hashCode() : 0);
        result = 29 * result + (typeSpecific != null ? typeSpecific.hashCode() : 0);
        result = 29 * result + (configurationIface != null ? configurationIface.hashCode() : 0);
        return result;
    }
}
