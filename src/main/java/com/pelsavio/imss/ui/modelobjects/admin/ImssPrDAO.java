/*
 * Copies license registration settings and reads the build language, all kept as global settings
 * keyed by file imss.ini, section Registration and a key name. duplicateSPSProfileToNRS uses one
 * connection to walk three key pairs. For each pair it reads the value under the key ending in 2
 * and writes it under the matching key ending in 3. checkIfJapanBuild reads one setting through
 * GlobalSettingDAO, and the SQL text for reads and updates comes from sqlRB.
 */
package com.pelsavio.imss.ui.modelobjects.admin;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ImssPrDAO extends BaseObject
{
	/**
	 * Returns 1 when the last pair was copied and 2 otherwise. ret starts at 2, and each source
	 * read sets it afresh to 1 or 2. A failed update or any SQLException sets 2, so a failure in
	 * an earlier pair is only logged.
	 */
	public static int duplicateSPSProfileToNRS(){
		debugLog.debug("Enter duplicateSPSProfileToNRS() in ImssPrDAO.");
		DataSource ds = GlobalAccess.getDataSource();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int ret = 2;
		try {
			conn = ds.getConnection();
	
			//Get SPS license profile file
			pstmt = conn.prepareStatement( sqlRB.getMessage("sql.common.getGlobalSetting") );
			pstmt.setString( 1, "imss.ini");
			pstmt.setString( 2, "Registration");
			pstmt.setString( 3, "cszLicProfileFile2");
	
			String spsProfile = "";
			rset = pstmt.executeQuery();
			if( rset.next() ) {
				spsProfile = rset.getString( "value" );
				ret = 1;
			}
			else{
				debugLog.error("get SPS license profile failed.");
			}
			// Each result set and statement is closed before its variable is reassigned, because
			// finally closes only the connection.
			rset.close();
			pstmt.close();
			   
			if(ret == 1){
				//Update NRS license profile file
				pstmt = conn.prepareStatement( sqlRB.getMessage("sql.common.updateGlobalSetting") );
				pstmt.setString( 1, spsProfile);
				pstmt.setString( 2, "imss.ini");
				pstmt.setString( 3, "Registration");
				pstmt.setString( 4, "cszLicProfileFile3");
				int qNum= pstmt.executeUpdate();
				if (qNum <= 0){
					debugLog.error("update NRS license profile failed.");				
					ret = 2;
				}
				pstmt.close();
			}
			
			//Get product image profile file
			pstmt = conn.prepareStatement( sqlRB.getMessage("sql.common.getGlobalSetting") );
			pstmt.setString( 1, "imss.ini");
			pstmt.setString( 2, "Registration");
			pstmt.setString( 3, "PrProductImageProfile2");
	
			spsProfile = "";
			rset = pstmt.executeQuery();
			if( rset.next() ) {
				spsProfile = rset.getString( "value" );
				ret = 1;
			}
			else{
				debugLog.error("get SPS product image profile failed.");
				ret = 2;
			}
			rset.close();
			pstmt.close();
			   
			if(ret == 1){
				pstmt = conn.prepareStatement( sqlRB.getMessage("sql.common.updateGlobalSetting") );
				pstmt.setString( 1, spsProfile);
				pstmt.setString( 2, "imss.ini");
				pstmt.setString( 3, "Registration");
				pstmt.setString( 4, "PrProductImageProfile3");
				int qNum= pstmt.executeUpdate();
				if (qNum <= 0){
					debugLog.error("update NRS product image profile failed.");	
					ret = 2;
				}
				pstmt.close();
			}
			
			//Get last status check time of SPS
			pstmt = conn.prepareStatement( sqlRB.getMessage("sql.common.getGlobalSetting") );
			pstmt.setString( 1, "imss.ini");
			pstmt.setString( 2, "Registration");
			pstmt.setString( 3, "LastStatusCheckDate2");
	
			spsProfile = "";
			rset = pstmt.executeQuery();
			if( rset.next() ) {
				spsProfile = rset.getString( "value" );
				ret = 1;
			}
			else{
				 debugLog.error("get SPS LastStatusCheck time failed.");
				 ret = 2;
			}
			rset.close();
			pstmt.close();
			   
			if(ret == 1){
				pstmt = conn.prepareStatement( sqlRB.getMessage("sql.common.updateGlobalSetting") );
				pstmt.setString( 1, spsProfile);
				pstmt.setString( 2, "imss.ini");
				pstmt.setString( 3, "Registration");
				pstmt.setString( 4, "LastStatusCheckDate3");
				int qNum= pstmt.executeUpdate();
				if (qNum <= 0){
					debugLog.error("update NRS LastStatusCheck time failed.");
					ret = 2;
				}
				pstmt.close();
			}
		} catch ( SQLException sql ) {
			debugLog.error(sql.getMessage());
			ret = 2;
		} finally {
			try {
				if ( conn != null ) {
					conn.close();
				}
			} catch ( SQLException sql ) {
				debugLog.error(sql.getMessage());
				ret = 2;
			}
		}
		
		return ret;
	}

	/**
	 * A Japanese build activates each product with its own code; elsewhere a prefilter code covers
	 * the virus and spam products too. The build language is imss.ini [Registration] BuildLanguage.
	 */
	public static boolean checkIfJapanBuild(){
		StringBuffer lang = new StringBuffer();
		// lang is read only when getGlobalSetting returns 1. Trimming and lower-casing let values
		// such as JA or ja_JP with spaces around them match.
		return GlobalSettingDAO.getGlobalSetting("BuildLanguage", lang, "Registration", "imss.ini") == 1
			&& lang.toString().trim().toLowerCase().startsWith("ja");
	}
}
