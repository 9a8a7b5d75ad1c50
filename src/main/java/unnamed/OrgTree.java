/*
 * Organization tree response with org units, persons and terminals from upper-case JSON keys.
 * getAllEntries merges terminals and then persons into one reused list.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrgTree
{
    @SerializedName(value = "ORGANIZATIONALUNIT")
    private List<OrgUnit> orgUnits;

    @SerializedName(value = "PERSON")
    private List<MemberInfo> persons;

    @SerializedName(value = "TERMINAL")
    private List<MemberInfo> terminals;

    private List<MemberInfo> allEntries = new ArrayList<>();

    public final List<MemberInfo> getAllEntries()
    {
        // The same list is cleared and refilled on each call, so a list returned earlier changes
        // too. Terminals come first: 2 terminals and 3 persons give 5 entries, with the terminals
        // at 0 and 1. If either key is missing, addAll(null) throws.
        allEntries.clear();
        allEntries.addAll(terminals);
        allEntries.addAll(persons);
        return allEntries;
    }

    public final List<OrgUnit> getOrgUnits()
    {
        return orgUnits;
    }

    public static final class OrgUnit
    {
        public final String getDn()
        {
            return dn;
        }

        public final void setDn(String dn)
        {
            this.dn = dn;
        }

        public final String getOu()
        {
            return ou;
        }

        public final void setOu(String ou)
        {
            this.ou = ou;
        }

        /**
         * size is returned as the string sent, not a number.
         */
        public final String getSize()
        {
            return size;
        }

        public final void setSize(String size)
        {
            this.size = size;
        }

        @SerializedName(value = "dn")
        private String dn;

        @SerializedName(value = "ou")
        private String ou;

        @SerializedName(value = "size")
        private String size;
    }

}
