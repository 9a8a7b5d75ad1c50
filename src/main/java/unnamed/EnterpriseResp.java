/*
 * Response holding a dn and a count. Only dn has a getter, so count is visible only through
 * toString.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public  class EnterpriseResp
{
    public final String getDn()
    {
        return dn;
    }

    @SerializedName(value = "dn")
    private String dn;

    @SerializedName(value = "count")
    private long count;

    @Override
    public String toString()
    {
        // count is printed in quotes like dn, e.g. dn='x', count='3'.
        return "EnterpriseResp{" +
                "dn='" + dn + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
