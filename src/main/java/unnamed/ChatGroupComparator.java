/*
 * Orders Group objects by their pinyin-bearing real group name. Identical references compare
 * equal, and a null group sorts before any non-null one.
 */
package unnamed;

import cn.com.dormetra.phonecall.Group;
import java.util.Comparator;

/**
 * 群按照群名的排序器
 * 
 */
public final class ChatGroupComparator implements Comparator{
	@Override
	public final int compare(Object object1, Object object2){
		Group group1 = (Group)object1;
		Group group2 = (Group)object2;
		if (group1 == group2)
			return 0;
		else if (group1 == null)
			return -1;
		else if (group2 == null)
			return 1;
		
		return group1.getRealGroupNameWithPinyin().compareTo(group2.getRealGroupNameWithPinyin());
	}
}
