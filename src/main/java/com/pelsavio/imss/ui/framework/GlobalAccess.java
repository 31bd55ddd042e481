package com.pelsavio.imss.ui.framework;

import com.pelsavio.imss.ui.modelobjects.JniCommon.JniInitBE;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Program-wide settings: the database connection, the platform (1 = PostgreSQL, 2 = SQL Server),
 * the appliance and EUQ flags and the IMSS home folder. The connection settings come from
 * IMSS_HOME/config/imss_ui.properties. Loading this class loads the engine's native library and
 * starts its EUQ wrapper.
 */
public class GlobalAccess {
	private static Log debugLog = LogFactory.getLog("debug");
	private static Properties settings = new Properties();
	private static DataSource dataSource;
	private static boolean hasEUQ;

	static {
		try {
			System.loadLibrary("EUQjni");
			JniInitBE.initEuqWrap();
		} catch (UnsatisfiedLinkError e) {
			debugLog.error("native library EUQjni could not be loaded: " + e.getMessage());
		}
		File file = new File(getImssHome(), "config/imss_ui.properties");
		try (InputStream in = new FileInputStream(file)) {
			settings.load(in);
		} catch (IOException e) {
			debugLog.error("settings file " + file + " could not be read: " + e.getMessage());
		}
		hasEUQ = "yes".equalsIgnoreCase(settings.getProperty("euq", "no"));
	}

	public static String getImssHome() {
		String home = System.getenv("IMSS_HOME");
		return home == null ? "/opt/trend/imss" : home;
	}

	public static synchronized DataSource getDataSource() {
		if (dataSource == null) {
			PGSimpleDataSource ds = new PGSimpleDataSource();
			ds.setServerNames(new String[] { settings.getProperty("db.host", "127.0.0.1") });
			ds.setPortNumbers(new int[] { Integer.parseInt(settings.getProperty("db.port", "5432")) });
			ds.setDatabaseName(settings.getProperty("db.name", "imss"));
			ds.setUser(settings.getProperty("db.user", "imss"));
			ds.setPassword(settings.getProperty("db.password", ""));
			dataSource = ds;
		}
		return dataSource;
	}

	public static int getPlatform() {
		return 1;
	}

	public static boolean isAppliance() {
		return "yes".equalsIgnoreCase(settings.getProperty("appliance", "yes"));
	}

	public static boolean isHasEUQ() {
		return hasEUQ;
	}

	public static void setHasEUQ(boolean has) {
		hasEUQ = has;
	}

	/** The admin console's web root under IMSS_HOME. */
	public static String getRootPath() {
		return getImssHome() + "/UI/adminUI/ROOT";
	}

	/** The name given to a copied rule ("Copy of ..."). */
	public static String getStrCopyOf() {
		return settings.getProperty("copyOf", "Copy of");
	}
}
