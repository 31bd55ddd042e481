/*
 * Holds one EUQ database's connection settings and two separate markers: a change flag raised by
 * the string setters, and a single none/add/delete/modify state that the DAO reads to choose its
 * SQL. Server, port, user and password are kept trimmed in reusable buffers, with null stored as
 * empty text. Password encryption and decryption are static helpers backed by native calls.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;

import java.util.ArrayList;
import java.util.List;

/**
 * EUQ数据库连接信息
 * ConnEuqDB.java
 */
public class ConnEuqDB extends BaseObject
{
    

    /**
     * Set and read only through setId/getId; the DAO keys all its SQL on db_id instead.
     */
    private int id;

    private int db_id;//数据库ID 

    private StringBuffer server;//数据库访问的IP地址

    private StringBuffer username;//用户名

    private StringBuffer port;//端口

    private StringBuffer password;//密码
	
	private StringBuffer dbName;//数据库实例名	
    
    /**
     * Returned by getPassword in place of the stored password, so display code and debug logs that
     * call it never show the real value.
     */
    final String strPwdMark="********";

    // 此对象与数据库的对应状态标志
    private int nFlag; // 0:缺省内容状态；1：表示新增加的内容；2：表示删除的内容 3:表示更改的内容

    
    // 保存，用于判断是否更新了
    private boolean isChanged = false;

    
    public ConnEuqDB()
    {
        // The database name starts at the same default that setDbName falls back to, and id keeps
        // Java's default of 0.
        nFlag = 0;
	     // DB的ID
        db_id = 0;
	     // IP
        server = new StringBuffer("");
	     // DB用户名
        username = new StringBuffer("");
	     // 端口
        port = new StringBuffer("");
	     // DB密码
        password = new StringBuffer("");
	     // DBname
	    dbName = new StringBuffer("imsseuq");
    }
    

    // 密码加密
    public static String encryptPassword(String password)
    {
        // The native call fills this list; if it adds nothing the method returns null instead of
        // throwing.
        List resultVal = new ArrayList();
        UpdateJNI.getEncryptStr(password, resultVal);
        return (resultVal.isEmpty()) ? null : (String)resultVal.get(0);
    }

    
    // 密码解密
    public static String decryptPassword(String password)
    {
        List resultVal = new ArrayList();
        UpdateJNI.getDecryptStr(password, resultVal);
        return (resultVal.isEmpty()) ? null : (String)resultVal.get(0);
    }

    
    // 判断内容是否更新
    public boolean isChanged()
    {
        // Stays true once any of the four string setters saw a different value, until
        // resetChangedStatus clears it; setDbName and the id and state setters never raise it.
        return isChanged;
    }

    
    // 重置更新状态
    public void resetChangedStatus()
    {
        isChanged = false;
    }

    
    // 取得DB服务器信息
    public String getServer()
    {
        return server.toString().trim();
    }

    
    // 取得DB端口
    public String getPort()
    {
        return port.toString().trim();
    }

    
    // 取得DB端口(整型)
    public int getIntPort()
    {
        String val = port.toString().trim();
        // Empty text gives 0, which the DAO treats as no port on the second platform; other
        // non-numeric text makes parseInt throw NumberFormatException.
        if (val.length() <= 0)
            return 0;
        else
            return  Integer.parseInt(val);
    }

    
    // 取得DB密码
    public String getPassword()
    {
        return strPwdMark; // 不能保存原有内容
    }

    
    public String getTruePassword()
    {
        return password.toString().trim();
    }

    
    // 取得DB用户名
    public String getUsername()
    {
        return username.toString().trim();
    }

    
    // 取得DBname
    public String getDbName()
    {
        return dbName.toString().trim();
    }
    
    
    // 设置DB服务器信息
    public void setServer(String strVal)
    {
        String tmp = getServer();
        // The new value is compared trimmed and ignoring letter case, so replacing "host" with "
        // HOST " leaves isChanged as it was; null counts as a change only if something was stored.
        if (strVal == null)
        {
            if (tmp.length() > 0)
                isChanged = true;
        }
        else if (!tmp.equalsIgnoreCase(strVal.trim()))
        {
            isChanged = true;
        }

        server.setLength(0);
        server.append(((strVal == null) ? "" : strVal.trim()));
    }

    
    // 设置DB端口
    public void setPort(String strVal)
    {
        String tmp = getPort();
        if (strVal == null)
        {
            if (tmp.length() > 0)
                isChanged = true;
        }
        else if (!tmp.equalsIgnoreCase(strVal.trim()))
        {
            isChanged = true;
        }

        port.setLength(0);
        port.append(((strVal == null) ? "" : strVal.trim()));
    }

    
    // 保存DB密码
    public void setPassword(String strVal)
    {
        // Compares against the real stored password, not the mask from getPassword, so a password
        // differing only in letter case does not raise isChanged.
        String tmp = getTruePassword();
        if (strVal == null)
        {
            if (tmp.length() > 0)
                isChanged = true;
        }
        else if (!tmp.equalsIgnoreCase(strVal.trim()))
        {
            isChanged = true;
        }

        password.setLength(0);
        password.append(((strVal == null) ? "" : strVal.trim()));
    }

    
    // 保存DB用户名
    public void setUsername(String strVal)
    {
        String tmp = getUsername();
        if (strVal == null)
        {
            if (tmp.length() > 0)
                isChanged = true;
        }
        else if (!tmp.equalsIgnoreCase(strVal.trim()))
        {
            isChanged = true;
        }

        username.setLength(0);
        username.append(((strVal == null) ? "" : strVal.trim()));
    }

	
	 // 保存DBName
    public void setDbName(String val)
    {	    
        // Null or blank input restores the default name, so getDbName never returns empty text.
        dbName.setLength(0);
		if (val!=null && val.trim().length()>0)
			dbName.append(val.trim());
		else
	        dbName.append("imsseuq");	        
    }
	
    
    // 取得本对象对应的数据库ID
    public int getId()
    {
        return id;
    }

    
    // 设置本对象对应的数据库ID
    public void setId(int i)
    {
        id = i;
    }


    // 取得DB的ID
    public int getDBId()
    {
        return db_id;
    }

    
    // 设置DB的ID
    public void setDBId(int i)
    {
        db_id = i;
    }


    //设置此对象为删除标记
    public void setIsDelete()
    {
        // All four state setters overwrite one shared value, so an object is in exactly one state
        // at a time and each getter tests for that single value.
        nFlag = 2;
    }


    //设置此对象为新增标记
    public void setIsAdd()
    {
        nFlag = 1;
    }


    //设置此对象为更新标记
    public void setModify()
    {
        nFlag = 3;
    }


    //设置此对象为默认状态
    public void setIsNone()
    {
        nFlag = 0;
    }


    //取得此对象的删除标记
    public boolean getIsDelete()
    {
        return nFlag == 2;
    }


    //取得此对象的新增标记
    public boolean getIsAdd()
    {
        return nFlag == 1;
    }


    //取得此对象的默认标记
    public boolean getIsNone()
    {
        return nFlag == 0;
    }


    //取得此对象的更新标记
    public boolean getIsModify()
    {
        return nFlag == 3;
    }
}
