/*
 * Serializable province entry with a name, a code and an index, all fixed at construction. Unlike
 * City and District, it does not override toString.
 */
package unnamed;

import java.io.Serializable;

public final class Province implements Serializable {
    private String provinceName;
    private int index;
    private String provinceCode;

    public Province(String provinceName, String provinceCode, int index) {
        this.provinceName = provinceName;
        this.index = index;
        this.provinceCode = provinceCode;
    }

    public final String getProvinceName() {
        return provinceName;
    }

    public final int getIndex() {
        return index;
    }

    public final String getProvinceCode() {
        return provinceCode;
    }
}
