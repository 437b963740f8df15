/*
 * Plain data that the head-teacher dialogs read; all fields are public, set directly and
 * unchecked.
 */
package com.solvito.tiku.info;

/**
 * The head teacher that a class offers to add.
 */
public class HeadMasterInfo {
    public int masterId;
    /** 0: weChat is a WeChat id; otherwise it is a QQ group number. */
    public int QQOrWeChat;
    public String weChat;
    public String masterName;
}
