/*
 * Static database access for stored result reports. getResultRpt counts rows of one report type
 * and then loads a single page of them as RptResultEntry objects, delResultRpt deletes a row by
 * ID, and validateCSVPath checks whether a CSV path is recorded. SQL text comes from sqlRB message
 * keys, and each method returns 1 on success or 2 on failure. Paging SQL differs by
 * GlobalAccess.getPlatform(): platform 1 uses limit/offset, the others use "top", and platform 2
 * also nests selects.
 */
package com.pelsavio.imss.ui.modelobjects.report;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class RptResultDAO extends BaseObject {
    private static String strIniFile=  "imss.ini";
    /**
     * Only 0 maps to a column, quoted as "create_time". Any other value gives "", which skips the
     * ORDER BY except on platform 2, where paging falls back to column 0.
     */
    private static String getSortFieldName(int sortField){
        String retStr = "";
        switch( sortField){
            case 0:
            	retStr = "\"create_time\"";
            	break;
            default:
            	break;
        }
        return retStr;
    }

    /**
     * firstItemNum is 1-based. The total count goes into retLongs[0] and the page's entries are
     * appended to rptList, which is never cleared here.
     */
    public static int getResultRpt(int pageSize, int firstItemNum, int sortField,
                                 int orderType, String rptType, long[]retLongs, List rptList){
		debugLog.debug("Enter getOneTimeRpt() in RptResultDAO.");
        
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
        // Starts at failure so any early exception returns 2.
        int ret = 2;  
        PreparedStatement st= null;  
        ResultSet rset = null;

        // only a numeric report type may reach the SQL text; anything else matches no row
        String typeValue = (rptType != null && rptType.trim().matches("-?\\d+")) ? rptType.trim() : "null";

		try {
			conn =dataSource.getConnection();
            //count the result reports of this type and store the count in retLongs[0]
			
			String sql = sqlRB.getMessage("sql.report.getResultReportCount")+ " where report_type="+ typeValue;
			
			debugLog.debug("SQL:" + sql);

            st = conn.prepareStatement(sql);
            rset = st.executeQuery();
            // Reset before reading, so a count query with no row leaves a count of 0.
            retLongs[0] = 0;
            if (rset.next())
                retLongs[0] = rset.getInt("evtcount");
                
            debugLog.debug("Record Count:" + retLongs[0]);

            // With no matching rows the page query is skipped and rptList is left unchanged.
            if (retLongs[0] >0 ){
                String strSortField = getSortFieldName( sortField );
                if (strSortField.length() == 0 && 2 == GlobalAccess.getPlatform())
                    strSortField = getSortFieldName( 0 );
                StringBuffer where= new StringBuffer(" ");
                if( strSortField.length() > 0){
                    where.append(" order by " + strSortField);
                    // orderType 2 sorts descending; any other value sorts ascending.
                    if( orderType == 2)
                        where.append(" desc ");
                    else
                        where.append(" asc ");
                }

                // platform 1 pages with limit/offset
                if (1 == GlobalAccess.getPlatform()){
					where.append(" limit " + pageSize);
					// Converts the 1-based position to a 0-based offset: pageSize 10 with
					// firstItemNum 21 gives " limit 10 offset 20"; firstItemNum 0 or less adds no
					// offset.
					if (firstItemNum > 0)
						where.append(" offset " + (firstItemNum - 1));	            	
	            }

				if (1 == GlobalAccess.getPlatform()){
					sql = sqlRB.getMessage("sql.report.getResultReport")+" where report_type="+ typeValue + where.toString();
				}
				else {
					// Outside platform 1 the query fetches every row up to the end of the page,
					// passing "top N" as the message argument: firstItemNum 21 with pageSize 10
					// gives top 30.
					int firstTop = 0;
		            if( firstItemNum > 0)
		                firstTop = firstItemNum -1 ;
		            firstTop = firstTop + pageSize;
					sql = sqlRB.getMessage("sql.report.getResultReport","top "+ firstTop)+" where report_type="+ typeValue + where.toString();
				}
            
	            // platform 2 pages by nesting "top" selects with reversed order
	            if (2 == GlobalAccess.getPlatform()){	            	
	            	int topSize = pageSize;
	            	// Shrinks the last page to the rows left: with count 25, firstItemNum 21 and
	            	// pageSize 10, 31 > 25, so topSize = 25 - 21 + 1 = 5.
	            	if ((firstItemNum + pageSize) > retLongs[0])
	                	topSize = (int)(retLongs[0] - firstItemNum) + 1;            	                	                    

	            	// Reversing the order and taking topSize picks the last rows of the first
	            	// firstTop rows, which is the requested page; in the example that is rows 21
	            	// to 25.
	            	sql = "select top " + topSize + " * from (" + sql + ") as tb2 order by " + strSortField;
	            	if( orderType == 2)
	                    sql = sql + " asc ";
                    else
                        sql = sql + " desc ";

	            	// The outer select puts the page back into the requested order.
	            	sql = "select * from (" + sql + ") as tb3 order by " + strSortField;
	            	if( orderType == 2)
	                    sql = sql + " desc ";
                    else
                        sql = sql + " asc ";
	            }
	            
                debugLog.debug("SQL:" + sql);

	            st = conn.prepareStatement(sql);
                
                // Closes the count result set before rset is reassigned to the page query.
                rset.close();
                                
                rset = st.executeQuery();
                while( rset.next()){
                    RptResultEntry rre = new RptResultEntry();
                    rre.setRptName(rset.getString("schedule_report_name"));
                    rre.setRptHtmlPath(rset.getString("report_filepath"));
                    rre.setRptCSVPath(rset.getString("report_csvpath"));
                    // Numeric columns are stored as strings, and every entry gets status "1".
                    rre.setRptType(""+ rset.getInt("report_type") );
                    rre.setStatus( "1");
                    rre.setRptID( "" + rset.getInt("report_id"));
                    rre.setTicketID("" + rset.getInt("ticket_id"));
                    rptList.add( rre);
                }
            }
            rset.close();
            st.close();

            // Reached only when both queries ran without SQLException.
            ret = 1;
        } catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
        }
        finally{
            try{
                // A failure while closing the connection turns the result into 2, even after a
                // successful query.
                if (conn != null)
                    conn.close();
            }catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
            }    		
        }

        return ret;
    }

    /**
     * rptId must be integer text: a non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which the SQLException handler does not catch, so it propagates after
     * finally closes the connection.
     */
    public static int delResultRpt( String rptId){
		debugLog.debug("Enter getOneTimeRpt() in RptResultDAO.");

        DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
        int ret = 2;        
        PreparedStatement st= null;
        
		try {
            // A blank ID returns 2 before any connection opens; finally still runs, with conn
            // null.
            if( rptId == null || rptId.trim().length() <=0 ){
                debugLog.debug("Rpt ID is null or lenght <= 0, can't delte record.");
                ret = 2;
                return ret;
            }
            
			conn =dataSource.getConnection();

            st = conn.prepareStatement(sqlRB.getMessage( "sql.report.deleteResultReport"));
            debugLog.debug( "*******delete Rpt ID = [" + rptId +"] .");
            st.setInt( 1, Integer.parseInt( rptId ));
            // Returns 1 even when no row matched, because the update count is not checked.
            st.executeUpdate();

            st.close();
            ret = 1;
        }catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
            // The returned 2 is fixed here; finally runs afterwards and only closes the
            // connection.
            return ret;
        }
        finally{
            try{
                if (conn != null)
                    conn.close();
            }catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
            }
        }
        return ret;
    }

    /**
     * Returns 1 when at least one row matches the path, bound as a parameter; otherwise 2,
     * including for a blank path or an SQL error.
     */
    public static int validateCSVPath(String path){
		debugLog.debug("Enter validateCSVPath() in RptResultDAO.");

        DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
        int ret = 2;        
        PreparedStatement st= null;
        
		try {
            if( path == null || path.trim().length() <=0 ){
                debugLog.debug("CSV path is null or lenght <= 0.");
                ret = 2;
                return ret;
            }
            
			conn = dataSource.getConnection();
            st = conn.prepareStatement(sqlRB.getMessage("sql.report.queryResultByCSVPath"));
            debugLog.debug( "Check if the CSV path [" + path +"] is valid.");
            st.setString( 1, path);
            ResultSet rset = st.executeQuery();
            if( rset.next()){
                ret = 1;
            }else{
                debugLog.debug( "CSV path [" + path +"] doesn't exist in DB.");
            }
        }catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
            return ret;
        }
        finally{
            try{
                // A close failure sets ret to 2, which changes the result only on the path that
                // reaches the final return.
                if (st != null)
                    st.close();
                if (conn != null)
                    conn.close();
            }catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
            }
        }
        return ret;
    }
    
}
