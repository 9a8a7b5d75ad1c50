/*
 * Serializable district entry holding a name, a code and an index. All three are set once by the
 * constructor and only read afterwards.
 */
package unnamed;

import java.io.Serializable;

public final class District implements Serializable {
    private String districtName;
    private String districtCode;
    private int index;
    public District(String districtName, String districtCode, int index) {
        this.districtName = districtName;
        this.districtCode = districtCode;
        this.index = index;
    }

    public final String getDistrictName() {
        return districtName;
    }

    public final int getIndex() {
        return index;
    }

    public final String getDistrictCode() {
        return districtCode;
    }

    @Override
    public final String toString() {
        // Lists the code under the label dn, for example District{districtName='A', dn='01',
        // index=2}.
        return "District{" +
                "districtName='" + districtName + '\'' +
                ", dn='" + districtCode + '\'' +
                ", index=" + index +
                '}';
    }
}
