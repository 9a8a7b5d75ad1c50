/*
 * Response model for a directory of law firms and lawyers, read from the LAWFIRM and LAWER keys.
 * LawFirm and Lawyer are inner, non-static classes, so each instance belongs to an enclosing
 * LawyerDirectory. Every field is a string, including count and establishTime.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LawyerDirectory
{
    /**
     * Returns null when LAWFIRM is absent from the JSON.
     */
    public final List<LawFirm> getLawFirms()
    {
        return lawFirms;
    }

    public final List<Lawyer> getLawyers()
    {
        return lawyers;
    }

    /**
     * 律所
     */
    public final class LawFirm
        implements Serializable
    {
        @SerializedName(value = "director")
        private String director;

        @SerializedName(value = "officeTel")
        private String officeTel;

        /**
         * hotLine and fax have no getters; they are only filled during deserialization.
         */
        @SerializedName(value = "hotLine")
        private String hotLine;

        @SerializedName(value = "fax")
        private String fax;

        @SerializedName(value = "name")
        private String name;

        @SerializedName(value = "dn")
        private String dn;

        /**
         * count is a string here, while EnterpriseResp reads its count as a long.
         */
        @SerializedName(value = "count")
        private String count;

        @SerializedName(value = "establishTime")
        private String establishTime;

        @SerializedName(value = "address")
        private String address;

        public final String getDn()
        {
            return dn;
        }

        public final String getName()
        {
            return name;
        }

        public final String getAddress()
        {
            return address;
        }

        public final String getOfficeTel()
        {
            return officeTel;
        }

        public final String getDirector()
        {
            return director;
        }

        /**
         * Returned as the raw string, without date parsing.
         */
        public final String getEstablishTime()
        {
            return establishTime;
        }

        public final String getCount()
        {
            return count;
        }
    }

    /**
     * 律师
     */
    public final class Lawyer
    {
        /**
         * Only these four keys are mapped for a lawyer.
         */
        @SerializedName(value = "name")
        private String name;

        @SerializedName(value = "gender")
        private String gender;

        @SerializedName(value = "mobile")
        private String mobile;

        @SerializedName(value = "skillIn")
        private String skillIn;

        public final String getName()
        {
            return name;
        }

        public final String getGender()
        {
            return gender;
        }

        public final String getMobile()
        {
            return mobile;
        }

        public final String getSkillIn()
        {
            return skillIn;
        }
    }

    @SerializedName(value = "LAWFIRM")
    private List<LawFirm> lawFirms;

    /**
     * The key is LAWER exactly as the JSON spells it; the mapping depends on this exact string.
     */
    @SerializedName(value = "LAWER")
    private List<Lawyer> lawyers;

}
