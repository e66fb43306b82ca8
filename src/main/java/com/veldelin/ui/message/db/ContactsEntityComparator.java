/*
 * Sorts contacts newest first: both arguments are cast to ContactsEntity and their Datetime
 * strings parsed as long, so any other BaseEntity subclass throws ClassCastException.
 */
package com.veldelin.ui.message.db;

import java.util.Comparator;

public class ContactsEntityComparator implements Comparator<BaseEntity>{

	@Override
	public int compare(BaseEntity lhs, BaseEntity rhs) {
		ContactsEntity lhsEntity = (ContactsEntity) lhs;
		ContactsEntity rhsEntity = (ContactsEntity) rhs;
		long l1 = Long.parseLong(lhsEntity.getDatetime());
		long l2 = Long.parseLong(rhsEntity.getDatetime());
		// The larger value sorts first: lhs 200 and rhs 100 return -1.
		return l1 < l2 ? 1 : l1 == l2 ? 0 : -1;
	}

}
