/*
 * Declares the integer result codes and the static native entry points that carry out end-user
 * operations through JNI: login, approved-sender maintenance, user lookup, message-string
 * decryption and spam summaries. The class holds no Java logic and no state; each call passes its
 * inputs together with an EndUser, ArrayList, EuqSummary or DigestEntity argument.
 */
package com.pelsavio.imss.ui.modelobjects.enduser;

import com.pelsavio.imss.ui.modelobjects.quarantines.EuqSummary;

import java.util.ArrayList;

public class EndUserBE {
	
    //defined return state
    public static final int OPER_SUCCESS = 0; //operation success
    /**
     * Only OPER_SUCCESS is zero; every failure code is a distinct negative number.
     */
    public static final int OPER_FAILURE = -1; //operation failed

	public static final int REACHED_MAX_APPROVED_SENDER_NUM = -2; //can not add because of reached max num of approved senders
	public static final int APPROVED_SENDER_EXISTING = -3; //can not add because of approved sender existing
    public static final int SYSTEM_ERROR = -4;
    public static final int DISABLE_ACCESS = -5;
  

    //JNI Calls!
    public static native int loginUTF8(byte[] userNameUtf8,  byte[] passwordUtf8, EndUser euo);
	/**
	 * The approved-sender calls identify a user by both userID and tableID, the same pair of IDs
	 * that EndUser holds.
	 */
	public static native int addApprovedSender(int userID, int tableID, String approvedSender);
	public static native int removeApprovedSender(int userID, int tableID, String approvedSender);
	public static native int listApprovedSender(int userID, int tableID, ArrayList approvedSenders);
	public static native int setAutoAdd(int userID, int tableID, boolean autoAdd);
	
	public static native int setPatternInfo(int module, int queryType, int queryNum, int queryPageSize);
	public static native int login(String userName, String password , EndUser eu);
    
    public static native int getUserByNTLM(String userName, EndUser eu);
    public static native int getUserInfo(String userName, EndUser eu);
    
    public static native int decryptMsgString(String digestMsg, DigestEntity de);
    
    public static native int getSpamSummary(int userID, int tableID, int quarantineDateNum, String lowerdate, String higherdate, EuqSummary euqsummary);
    
    public static native int checkUserValidity(String userName, String password, ArrayList userList);
    
	public static native int getUserInfoByName(String userName, EndUser eu);
	public static native int getEntityInfoByEmail(String userName, EndUser eu);
}
