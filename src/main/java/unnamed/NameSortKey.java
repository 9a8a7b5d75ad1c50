/*
 * Pairs a name with its uppercase pinyin key and orders by that key first, then by the raw name,
 * so different names with the same pinyin still compare unequal.
 */
package unnamed;

/** 姓名(按照拼音排序) **/
public final class NameSortKey implements Comparable {

	public NameSortKey() {

	}

	public String getName() {
		return name;
	}

	/** 设置姓名，会自动计算sortKey */
	public void setName(String name) {
		this.name = name;
		this.sortKey = PinyinUtils.toPinyin(name);
	}

	public String getSortKey() {
		return sortKey;
	}

	/** 根据Key属性值排序 **/
	public int compareByKey(NameSortKey obj) {
		if (obj == this) {
			return 0;
		} else {
			int i = this.sortKey.compareTo(obj.sortKey);
			if (i == 0) {
				i = this.name.compareTo(obj.name);
			}
			return i;
		}
	}

	@Override
	public int compareTo(Object another) {
		// Comparing with any other type throws ClassCastException.
		return compareByKey((NameSortKey) another);
	}

	private String name = "";
	private String sortKey = ""; // 排序用拼音字符串
}
