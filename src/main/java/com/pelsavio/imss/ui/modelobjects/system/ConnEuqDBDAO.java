/*
 * Loads and saves the list of EUQ databases, then spreads a fixed set of 128 EUQ table records
 * across the registered databases. getEuqDBInfo turns each database row into a ConnEuqDB;
 * saveEuqDBInfo applies each object's add, modify or delete state as SQL, then makes sure the
 * table records exist through euqTableSanityCheck and reassigns them to databases in near-equal
 * shares. checkDBConnect separately opens and closes a direct JDBC connection with given settings.
 * SQL text comes from sqlRB keys, the database kind from GlobalAccess.getPlatform(), and the load
 * and save methods return 1 on success and 2 on any SQL error.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

/**
 * 获取和保存DB服务信息(DAO object) ConnEuqDBDAO.java
 */
public class ConnEuqDBDAO extends BaseObject
    {
    private static String strIniFile = "imss.ini"; // 配置文件名称

    
    /**
     * True only for text that parses to 1..65535 after trimming; null, "0", "70000" or "abc" give
     * false, which makes checkDBConnect leave the port out of the SQL Server URL.
     */
    private static boolean checkMode(String port)
    {
        if(port==null) return false;
        try{
            int iport = Integer.parseInt(port.trim());
            if(iport<=0||iport>=65536)
                return false;
            else
                return true;
        }catch(NumberFormatException nfe)
        {
            return false;
        }
    }
    
    
    
    /**
     * 数据库连接测试
     * return true：连接成功
     * return false：连接失败
     */
    public static boolean checkDBConnect(String ip,String port,String dbName,String user,String pwd)
    {
        debugLog.debug("Enter checkDBConnect() in "+"ConnEuqDBDAO."+
        		"["+ip+":"+port+"]"+"["+user+"]");
        
        // Host and port are required; missing credentials are passed on as empty strings.
        if (ip == null || port == null)
            return false;
            
        if (user == null)
            user = "";
        if(pwd == null)
            pwd = "";
            
        try
        {
            Connection conn = null;
            String url = "";

		        // Platform 1 builds a PostgreSQL URL that always targets the imsseuq database and
		        // ignores dbName; platform 2 builds a SQL Server URL with dbName; any other
		        // platform returns false without connecting.
		        if(1 == GlobalAccess.getPlatform())
            {
                Class.forName("org.postgresql.Driver");
                url = "jdbc:postgresql://" + ip + ":" + port + "/imsseuq";
            }
            else if(2 == GlobalAccess.getPlatform())
            {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                if(checkMode(port))
                {
                        url = "jdbc:sqlserver://" + ip + ":" + port + ";databasename="+dbName;
                        debugLog.debug(url);
                }
                else
                {
                        url = "jdbc:sqlserver://" + ip + ";databasename="+dbName;
                        debugLog.debug(url);
                }
			}
            else
            	return false;

		 
			 // Success only means a connection could be opened with these credentials; it is
			 // closed straight away and no query runs.
			 conn = DriverManager.getConnection(url,user,pwd);
            conn.close();
            
            debugLog.debug("DB check success!");

            return true;
        }
        catch (Exception e)
        {
			// Any exception, including a missing driver class or a bad URL, is logged and reported
			// as false.
			debugLog.error( e.getMessage() );
            debugLog.debug("DB check false!");
        }
        
        return false;
    }
    
    
    // 取得所有DB的信息情报(用来显示)
    public static int getEuqDBInfo(ConnDB cd)
    {
        debugLog.debug("Enter getEuqDBInfo() in "+"ConnEuqDBDAO.");
			
		DataSource dataSource = GlobalAccess.getDataSource();		
        Connection conn = null;

        // Stays 2 unless every row was read; a failure while closing the connection also turns an
        // earlier success into 2.
        int ret = 2;
        try
        {
        	conn = dataSource.getConnection();
			PreparedStatement st = conn.prepareStatement(
				sqlRB.getMessage("sql.system.getEuqDBInfo"));
            ResultSet rset = st.executeQuery();
            
            while(rset.next())
            {
              // 每组DB内容保存入对象
                ConnEuqDB ced = new ConnEuqDB();
                // Filling a fresh object through its setters leaves its state at none but marks it
                // changed, and since the port text is never empty every loaded object reports
                // isChanged true.
                ced.setDBId(rset.getInt("db_id"));
                ced.setServer(rset.getString("server"));
                ced.setUsername(rset.getString("username"));
                // getInt returns 0 for a NULL port, so such rows come back with port "0" rather
                // than empty text.
                ced.setPort("" + rset.getInt("port"));
                ced.setPassword(rset.getString("password"));
                // Logs the fixed mask from getPassword, not the stored password.
                debugLog.debug("get password:"+ced.getPassword());
                ced.setDbName(rset.getString("db_name"));
                
                // 对象加入链表
                cd.addEuqDB(ced);
            }
            
            rset.close();
            ret = 1;
            st.close();   
           
            
        }
        catch (java.sql.SQLException e)
        {
			debugLog.error( e.getMessage() );
            ret = 2;
        }
        finally
        {
        	try
            {
	        	if ( conn != null )
    				conn.close();
    		}
    		catch ( java.sql.SQLException e )
    		{
				debugLog.error( e.getMessage() );
               	ret = 2;
    		}
        }
        
        return ret;
    }
    
    
    
    // 保存所有DB的信息情报
    public static int saveEuqDBInfo(List dbList)
    {
        debugLog.debug("Enter saveEuqDBInfo() in "+"ConnEuqDBDAO.");
        
		DataSource dataSource = GlobalAccess.getDataSource();		
        Connection conn = null;
        
        // Same 1/2 result as getEuqDBInfo; the caller's list is also edited, because deleted
        // entries are removed from it.
        int ret = 2;
        try
        {
      		conn = dataSource.getConnection();
            
            PreparedStatement stdb = null;
            PreparedStatement st;
            ResultSet rset;

            Iterator it = dbList.iterator();
            while (it.hasNext())
            {
                ConnEuqDB ced = (ConnEuqDB) it.next();
                
				// An added entry is first matched by server and port; a matching row is updated
				// through resetDelSignEuqDBInfo with the new username and password instead of
				// inserting a second row.
				if (ced.getIsAdd())
				{
					
					if(1 == GlobalAccess.getPlatform())
					{
			           stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.getEuqDBIsExist"));
			           stdb.setString(1, ced.getServer());
			           stdb.setInt(2, ced.getIntPort());
					}
			     else if(2 == GlobalAccess.getPlatform())
			     {
     			     	// On the second platform a port of 0 is matched with port IS NULL,
     			     	// mirroring the insert and update below, which store SQL NULL for such
     			     	// ports.
     			     	if(ced.getIntPort()>0)
     			     	{
     			            stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.getEuqDBIsExist"));
     			            stdb.setString(1, ced.getServer());
     			            stdb.setInt(2, ced.getIntPort());
     			     	}
     			        else
     			        {
     			            stdb = conn.prepareStatement("select * from tb_euq_db_info where server=? and port is null");
     			            stdb.setString(1, ced.getServer());
     			        }
			     }
					ResultSet rstmp = stdb.executeQuery();
					
					// 是否存在
					if (rstmp.next())
					{
						// 恢复此记录
						debugLog.debug("reset the EUQ DB [" + rstmp.getInt("db_id") + ":" +
                         ced.getServer() + ":" + ced.getIntPort() + ":" + 
                         ced.getUsername() + ":"+ 
                         ced.getPassword() + " ] status.");

	                    // Binds username, true password, then the db_id of the matched row, not
	                    // the object's own db_id.
	                    stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.resetDelSignEuqDBInfo"));
	                    stdb.setString(1, ced.getUsername());
						stdb.setString(2, ced.getTruePassword());
						stdb.setInt(3, rstmp.getInt("db_id"));
	                    
	                    stdb.executeUpdate();                   
					}
					else
					{
						//新增记录
						 debugLog.debug("add a new the EUQ DB [" + ced.getDBId() + ":" +
		                          ced.getServer() + ":" + ced.getIntPort() + ":" + 
		                          ced.getUsername() + ":" + 
		                          ced.getPassword() + " ] record.");
		                          
	                    // Binds server, port, username, true password and database name in that
	                    // order; an unknown platform binds the port as platform 1 does.
	                    stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.insertEuqDBInfo"));
	                    stdb.setString(1, ced.getServer());
                        if(1 == GlobalAccess.getPlatform())
                          stdb.setInt(2, ced.getIntPort());
                        else if(2 == GlobalAccess.getPlatform())
                        {
                          if(ced.getIntPort() > 0) 
                          	stdb.setInt(2, ced.getIntPort());
                          else
                            stdb.setNull(2, Types.INTEGER);
                        }
                        else
                        	stdb.setInt(2, ced.getIntPort());
	                     
	                    stdb.setString(3, ced.getUsername());
						stdb.setString(4, ced.getTruePassword());
						stdb.setString(5, ced.getDbName());
	                    stdb.executeUpdate();                   
					}
					rstmp.close();
				}
				
				// The state holds one value, so at most one of the add, modify and delete branches
				// runs for each entry.
				if (ced.getIsModify())
				{
					// 记录更新
					debugLog.debug("update a exist the EUQ DB [" + ced.getDBId() + ":" +
                          ced.getServer() + "] record.");
                         
					
                    // Updates server, port, username and password of the row with this object's
                    // db_id; the database name is not bound here.
                    stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.updateEuqDBInfo"));
                    stdb.setString(1, ced.getServer().trim());
			        if(1 == GlobalAccess.getPlatform())
                      stdb.setInt(2, ced.getIntPort());
                    else if(2 == GlobalAccess.getPlatform())
                    {
                      if(ced.getIntPort() > 0) 
                      	stdb.setInt(2, ced.getIntPort());
                      else
                        stdb.setNull(2, Types.INTEGER);
                    }
                    else
                    	stdb.setInt(2, ced.getIntPort());
                     
                    stdb.setString(3, ced.getUsername());
					stdb.setString(4, ced.getTruePassword());
                    stdb.setInt(5, ced.getDBId());
                    stdb.executeUpdate();                   
				}
                // 删除标记
                if (ced.getIsDelete())
                {
					// 记录删除
					debugLog.debug("delete a exist the EUQ DB [" + ced.getDBId() + ":" +
                          ced.getServer() + "] record.");
					
                    // The row is passed to setDelSignEuqDBInfo by db_id, and the object is then
                    // dropped from dbList through the iterator while the loop is still walking it.
                    stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.setDelSignEuqDBInfo"));
                    stdb.setInt(1, ced.getDBId());
                    stdb.executeUpdate();                   
                    
                    // 从链表中移除此对象
                    it.remove();
                }
            }
            // DB表结构更新完成.

			debugLog.debug("prepare get the EUQ DB count.");
			//---------------------------------
			// 进行DB数量和Table数量的重新分配
			// 取得数据库数量
			stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.getEuqDBCount"));
			// Read from the dbCount column of the first row; stays 0 if the query returns no rows.
			ResultSet rsdb = stdb.executeQuery();
			
			int nDBCount = 0;
			
			if (rsdb.next())
			{				
				nDBCount = rsdb.getInt("dbCount");
			}
			rsdb.close();
			
			// Fixed at 128 to match the table ids 0 to 127 that euqTableSanityCheck fills in; that
			// method opens its own connection, and its 1/2 result is not checked here.
			int nTableCount = 128;
			// 需要检查表
			euqTableSanityCheck();
		
			// With no databases the redistribution is skipped, which also avoids dividing by zero.
			if (nDBCount > 0 && nTableCount > 0)
			{
				//确定数量
				int nAverage = nTableCount / nDBCount;
				// nLeft is the remainder: with 3 databases nAverage is 42 and nLeft is 2, since 3
				// × 42 = 126.
				int nLeft = nTableCount - nAverage * nDBCount;
				
				debugLog.debug("EUQ DB count:" + nDBCount + ", table count:" +
                          nTableCount + ", Average Count:" + nAverage);

				stdb = conn.prepareStatement(sqlRB.getMessage("sql.system.getEuqDBInfo"));
				rsdb = stdb.executeQuery();
				
				//取得表ID来更新
                st = conn.prepareStatement(sqlRB.getMessage("sql.system.getEuqTableInfo"));
                rset = st.executeQuery();
                
                //更新表记录指向的数据库
                PreparedStatement stUp = conn.prepareStatement(sqlRB.getMessage("sql.system.updateEuqTableInfo"));
				// 实现数据库和表的挂勾
				// 做统计
				int nIndex=1;
				while (rsdb.next())
				{
					// 分配数据表链表
					int nAvg = nAverage;
					// The last nLeft databases in query order take one extra table: for 3
					// databases index 1 gets 42 and indexes 2 and 3 get 43 each, totalling 128.
					if (nLeft > 0 && nIndex > nDBCount-nLeft)
					{
						nAvg++;
					}
					
					int dbid = rsdb.getInt("db_id");
					
					//子表
					while (nAvg > 0)
					{						
						if (rset.next())
						{
							debugLog.debug(
								"Adjust the Table [" +
								rset.getInt("table_id") + 
								"] From [" + 
								rset.getInt("db_id") + 
								"] To [" + dbid + "]");
								
							// Tables are handed out in the order the table query returns them,
							// each update pointing one table_id at the current db_id.
							stUp.setInt(1,dbid);
							stUp.setInt(2,rset.getInt("table_id"));
							stUp.executeUpdate();
							
							nAvg--;
						}
						else
							break;
					}
					// Once the table rows run out the outer loop ends, so any later databases
					// receive no tables in this pass.
					if (!rset.isAfterLast())
						nIndex++;
					else
						break;
				}
				
				rset.close();
				rsdb.close();

			}//if
			
			// No commit or rollback is issued here, so statements that ran before an exception are
			// not undone by this method.
			ret = 1;

        }
        catch(java.sql.SQLException e)
        {
			debugLog.error("DB Error:" + e.getMessage() );
            ret = 2;
        }
        finally
        {
        	try
            {
	        	if ( conn != null )
    				conn.close();
    		}
    		catch ( java.sql.SQLException e )
    		{
				debugLog.error("DB Error:" + e.getMessage() );
               	ret = 2;
    		}
        }
        
        return ret;
    }
    
    
    
    /**
     * 检查EUQ数据表记录, 缺少的记录补上
     */
    public static int euqTableSanityCheck()
    {
    
        debugLog.debug("Enter euqTableSanityCheck() in "+"ConnEuqDBDAO.");

        DataSource dataSource = GlobalAccess.getDataSource();		
        Connection conn = null;
            
        int ret = 1;
        try
        {
            conn = dataSource.getConnection();   

            // Checks each table id 0 to 127 and inserts any missing one with the parameters (i,
            // 0), so the redistribution in saveEuqDBInfo works on a full set of ids.
            for (int i = 0; i < 128; i++)
            {
                PreparedStatement st = conn.prepareStatement(
                    sqlRB.getMessage("sql.system.checkEuqTableInfo"));
                st.setInt(1,i);
                
                ResultSet rset = null;
                rset = st.executeQuery();
                if (!rset.next())
                {
                    PreparedStatement st_insert = conn.prepareStatement(
                        sqlRB.getMessage("sql.system.insertEuqTableInfo"));
                    st_insert.setInt(1,i);
                    st_insert.setInt(2,0);

                    int result = st_insert.executeUpdate();

                    // An insert that changed no rows sets the result to 2 but the loop goes on; an
                    // SQLException instead stops at that id and also returns 2.
                    if(result <= 0)
                        ret = 2;
                }

                rset.close();
                st.close();
            }
        }
        catch(java.sql.SQLException e)
        {
			debugLog.error( e.getMessage() );
            ret = 2;
        }
        finally
        {
        	try
            {
	        	if ( conn != null )
    				conn.close();
    		}
    		catch ( java.sql.SQLException e )
    		{
				debugLog.error( e.getMessage() );
               	ret = 2;
    		}
        }
        
        return ret;
    }

}
