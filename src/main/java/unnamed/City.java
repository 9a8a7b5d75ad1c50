/*
 * Serializable city entry holding a name, a code and an index. All three are set once by the
 * constructor and only read afterwards.
 */
package unnamed;

import java.io.Serializable;

public final class City implements Serializable {
    private String cityName;
    private String cityCode;
    private int index;
    public City(String cityName, String cityCode, int index) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.index = index;
    }

    public final String getCityName() {
        return cityName;
    }

    public final int getIndex() {
        return index;
    }

    public final String getCityCode() {
        return cityCode;
    }

    @Override
    public final String toString() {
        // Lists the code under the label dn, for example City{cityName='A', dn='01', index=2}.
        return "City{" +
                "cityName='" + cityName + '\'' +
                ", dn='" + cityCode + '\'' +
                ", index=" + index +
                '}';
    }
}
