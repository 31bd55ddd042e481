/*
 * Serializable holder for one end user's data: two numeric IDs, user name, display name, an
 * auto-add flag and two lists, approved senders and emails. The lists are handed out by reference,
 * so callers fill or change them in place, and toString renders every field on its own line.
 */
package com.pelsavio.imss.ui.modelobjects.enduser;

import java.io.Serializable;
import java.util.ArrayList;

public class EndUser implements Serializable {

	/**
	 * A fixed value keeps objects serialized earlier readable after recompiling, as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 8901113420408534083L;
	
	
    private int userID = 0;       //user ID
    private int tableID = 0;      //table ID

    /**
     * Raw lists accept any element type; toString prints each element through its own string form.
     */
    private ArrayList approvedSenders = new ArrayList();  //approved sender addresses
    private ArrayList emails = new ArrayList();           //all emails belonging to this user
    
    private String userName = null;    //user name
    
    private boolean autoAdd = false;	// add approved sender automatically
    
    private String displayName = null;	// display name

    public int getTableID(){
        return tableID;
    }
    
    public void setTableID(int tableID) {
		this.tableID = tableID;
	}

    public int getUserID(){
        return userID;
    }
    
	public void setUserID(int userID) {
		this.userID = userID;
	}



    public String getUserName(){
        return userName;
    }
    
    
	public void setUserName(String userName) {
		this.userName = userName;
	}



    /**
     * Returns the live list, not a copy, so additions made by the caller show up in this object
     * and in toString.
     */
    public ArrayList getApprovedSenders(){
        return approvedSenders;
    }


    public ArrayList getEmails(){
        return emails;
    }


    /**
	 * @return the autoAdd
	 */
	public boolean isAutoAdd() {
		return autoAdd;
	}


	/**
	 * @param autoAdd the autoAdd to set
	 */
	public void setAutoAdd(boolean autoAdd) {
		this.autoAdd = autoAdd;
	}
	
	/**
	 * Replaces the list reference; a null argument makes toString throw NullPointerException at
	 * size().
	 */
	public void setApprovedSenders(ArrayList approvedSender){
	    this.approvedSenders = approvedSender;
	}



	/**
	 * Each list item is followed by ";", so senders a and b print as "  approvedSenders=a;b;" and
	 * an empty list leaves the label with nothing after it.
	 */
	public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("EndUser:\n");
        
        sb.append("  userID =" + userID + "\n");
        sb.append("  tableID=" + tableID + "\n");
       
        sb.append("  userName=" + userName + "\n");
        sb.append("  displayName=" + displayName + "\n");
        
        sb.append("  approvedSenders=");
        for(int i = 0; i < approvedSenders.size(); i++) {
            sb.append(approvedSenders.get(i) + ";");
        }
        sb.append("\n");
        
        sb.append("  emails=");
        for(int i = 0; i < emails.size(); i++) {
            sb.append(emails.get(i) + ";");
        }
        sb.append("\n");
        return sb.toString();
    }


	public String getDisplayName() {
		return displayName;
	}


	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	} 
}
