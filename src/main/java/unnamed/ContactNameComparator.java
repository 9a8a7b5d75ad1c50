/*
 * Compares Contacts by up to three pinyin name keys. Each key is a SortKey holding a reflected
 * Contact getter, and a later key is consulted only when the earlier ones tie. With no primary key
 * set, it falls back to comparing pickNameSource values. Null contacts sort first.
 */
package unnamed;

import cn.com.dormetra.phonecall.Contact;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

import junit.framework.Assert;

/**
 * 多关键字排序器，PinyinName专用
 * 
 */
public final class ContactNameComparator implements Comparator {
	//排序关键字
	public enum SortKey {
		NICKNAME("getNickNameWithPinyin"),
		REALNAME("getRealNameWithPinyin"),
		REMARK("getRemarkWithPinyin");
		
		Method methodToGetName; //用于获取名称
		
		/**
		 * The getter is looked up once per constant when the enum is initialised. A missing method
		 * fails the assertion there, so every constant needs a matching public no-argument getter
		 * on Contact.
		 */
		SortKey(String getterMethodName) {
			try {
				methodToGetName = Contact.class.getMethod(getterMethodName);
			}
			catch (NoSuchMethodException e) {
				Assert.assertTrue(false);
			}
		}
	}
	
	private SortKey 	primaryKey;
	private SortKey 	secondaryKey;
	private SortKey		tertiaryKey;
	
	@Override
	public final int compare(Object object1, Object object2){
		return compareContacts((Contact)object1, (Contact)object2);
	}
	
	private int compareContacts(Contact contact1, Contact contact2) {
		if (contact1 == contact2) {
			return 0;
		}
		else if (contact1 == null) {
			return -1;
		}
		else if (contact2 == null) {
			return 1;
		}

		int result = 0;
		if (primaryKey == null) {
			result = contact1.pickNameSource().compareTo(contact2.pickNameSource());
		} else {
			try {
				// Each getter result is cast to NameSortKey, so these getters must return that
				// type. A reflection failure becomes an assertion failure instead of a comparison
				// result.
				result = ((NameSortKey)primaryKey.methodToGetName.invoke(contact1)).compareTo(((NameSortKey)primaryKey.methodToGetName.invoke(contact2)));
				if (result == 0 && secondaryKey != null) {
					result = ((NameSortKey)secondaryKey.methodToGetName.invoke(contact1)).compareTo(((NameSortKey)secondaryKey.methodToGetName.invoke(contact2)));
					if (result == 0 && tertiaryKey != null)
						result = ((NameSortKey)tertiaryKey.methodToGetName.invoke(contact1)).compareTo(((NameSortKey)tertiaryKey.methodToGetName.invoke(contact2)));
				}
			}
			catch (IllegalAccessException e) {
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				Assert.assertTrue(false);
			}
			catch (InvocationTargetException e) {
				Assert.assertTrue(false);
			}
		}
		
		return result;
	}
}
