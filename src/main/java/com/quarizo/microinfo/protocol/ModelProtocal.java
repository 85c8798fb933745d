/*
 * Returns the reply text from returnData unchanged, with no parsing or checks.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

/**
 * @ClassName: ModelProtocal
 * @Description:直接返回服务器原始数据的协议类
 */
public class ModelProtocal extends BaseProtocol{

	@Override
	public Object parse() {
		return returnData();
	}

}
