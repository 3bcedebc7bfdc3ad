package com.ixbebex.crm.im.message;

/*****************************************************
 * Description     自定义表情刷新列表
 *****************************************************/
public class EmoticonRefreshEvent {
}
