/*
 * Orders InfoState objects by ascending id; as a raw Comparator it throws ClassCastException for
 * any other element type.
 */
package com.quarizo.microinfo.utils;

import com.quarizo.microinfo.entity.InfoState;

import java.util.Comparator;

/**
 * 信息状态接口排序
 */
public class ComparatorInfoState implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		InfoState is1 = (InfoState)object1;
		InfoState is2 = (InfoState)object2;
		
		return is1.getId() - is2.getId();
	}
}
