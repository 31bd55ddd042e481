package com.pelsavio.imss.ui.modelobjects.prefilter;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.prefilter.model.PolicySetting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The prefilter's per-domain data: each domain's policy (valid recipient check, scheduled
 * recipient sync) and its list of valid recipients, kept by local part. Domains are kept in lower
 * case. The error codes set in PrefilterErrorInfo are those PrefilterErrorInfo lists.
 */
public class PrefilterDAO extends BaseObject {
	/**
	 * These values match the codes listed in PrefilterErrorInfo.
	 */
	private static final int ERR_NONE = 0;
	private static final int ERR_BAD_ARGUMENT = 1;
	private static final int ERR_NO_DOMAIN = 2;
	private static final int ERR_NETWORK = 3;
	private static final int ERR_SERVER = 4;

	/** The longest local part an address may have (RFC 5321). */
	private static final int MAX_LOCAL_PART = 64;

	/**
	 * Every query binds the domain through this, so " Example.COM" finds the row kept as
	 * "example.com"; null becomes "".
	 */
	private static String key(String domain) {
		return domain == null ? "" : domain.trim().toLowerCase(Locale.ROOT);
	}

	/** Network trouble (the connection failed) or a fault of the server. */
	private static void setSqlError(PrefilterErrorInfo errorInfo, SQLException e) {
		String state = e.getSQLState();
		// SQLState class "08" is the standard connection-exception class; any other state, or
		// none, counts as a server fault.
		errorInfo.setErrorCode(state != null && state.startsWith("08") ? ERR_NETWORK : ERR_SERVER);
	}

	/**
	 * Up to 64 characters with no @, whitespace or control character; DomainEmail also refuses <
	 * and >.
	 */
	private static boolean isValidLocalPart(String local) {
		if (local == null || local.length() == 0 || local.length() > MAX_LOCAL_PART) {
			return false;
		}
		for (int i = 0; i < local.length(); i++) {
			char c = local.charAt(i);
			if (c == '@' || Character.isWhitespace(c) || Character.isISOControl(c)) {
				return false;
			}
		}
		return true;
	}

	/** The domain's policy, or null (error code set) when it can't be read or the domain is not registered. */
	public static PolicySetting getDomainPolicy(String domain, PrefilterErrorInfo errorInfo) {
		// Reset first, so a code left from an earlier call is not reported again.
		errorInfo.setErrorCode(ERR_NONE);
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.prefilter.getDomainPolicy"))) {
			st.setString(1, key(domain));
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					errorInfo.setErrorCode(ERR_NO_DOMAIN);
					return null;
				}
				// Only the value 1 turns the check on.
				return new PolicySetting(rs.getInt("rcpt_check") == 1);
			}
		} catch (SQLException e) {
			debugLog.error("[PrefilterDAO] getDomainPolicy " + domain + " failed: " + e.getMessage());
			setSqlError(errorInfo, e);
			return null;
		}
	}

	/** The domains whose recipient list is synced on a schedule. */
	public static ArrayList<String> getDomainsRcptSchedEnabled() {
		ArrayList<String> domains = new ArrayList<String>();
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.prefilter.getDomainsRcptSchedEnabled"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				domains.add(rs.getString("domain"));
			}
		} catch (SQLException e) {
			// On failure the domains read so far are returned; only the log tells of the error.
			debugLog.error("[PrefilterDAO] getDomainsRcptSchedEnabled failed: " + e.getMessage());
		}
		return domains;
	}

	/**
	 * Turns off the scheduled recipient sync of every domain (the LDAP servers it reads from have
	 * changed). False when the database could not be updated.
	 */
	public static boolean disableAllRcptSchedSync() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.prefilter.disableAllRcptSchedSync"))) {
			// Succeeds even when no domain had the sync turned on.
			int n = st.executeUpdate();
			debugLog.info("[PrefilterDAO] scheduled recipient sync turned off for " + n + " domain(s)");
			return true;
		} catch (SQLException e) {
			debugLog.error("[PrefilterDAO] disableAllRcptSchedSync failed: " + e.getMessage());
			return false;
		}
	}

	/** How many valid recipients the domain has; -1 (error code set) when it can't be read. */
	public static int getRcptNum4Domain(String domain, PrefilterErrorInfo errorInfo) {
		errorInfo.setErrorCode(ERR_NONE);
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.prefilter.getRcptNum4Domain"))) {
			st.setString(1, key(domain));
			try (ResultSet rs = st.executeQuery()) {
				// A missing row counts as 0; -1 is kept for errors.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			debugLog.error("[PrefilterDAO] getRcptNum4Domain " + domain + " failed: " + e.getMessage());
			setSqlError(errorInfo, e);
			return -1;
		}
	}

	/** The domain's valid recipients as full addresses (local part @ domain); empty on error (code set). */
	public static ArrayList<String> getValidRcptList4Domain(String domain, PrefilterErrorInfo errorInfo) {
		errorInfo.setErrorCode(ERR_NONE);
		ArrayList<String> emails = new ArrayList<String>();
		String d = key(domain);
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.prefilter.getValidRcptList4Domain"))) {
			st.setString(1, d);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					// Addresses are built with the lower-cased domain, whatever case was passed.
					emails.add(rs.getString("local_part") + "@" + d);
				}
			}
		} catch (SQLException e) {
			debugLog.error("[PrefilterDAO] getValidRcptList4Domain " + domain + " failed: " + e.getMessage());
			setSqlError(errorInfo, e);
			// Cleared so a partial list is never returned with an error code.
			emails.clear();
		}
		return emails;
	}

	/**
	 * Adds local parts to the domain's valid recipients. result gets "success" (local parts now in
	 * the list, including those already there) and "failed" (malformed local parts, or all of them
	 * when the call fails). False (error code set) when the domain is not registered or the
	 * database fails; nothing is then changed.
	 */
	public static boolean addValidRcpt4Domain(String domain, ArrayList<String> localParts,
			HashMap<String, Integer> result, PrefilterErrorInfo errorInfo) {
		return change(domain, localParts, result, errorInfo, "sql.prefilter.addValidRcpt");
	}

	/**
	 * Removes local parts from the domain's valid recipients. result gets "success" (local parts no
	 * longer in the list, including those that were not there) and "failed" (malformed local parts,
	 * or all of them when the call fails). False (error code set) as for addValidRcpt4Domain.
	 */
	public static boolean delValidRcpt4Domain(String domain, ArrayList<String> localParts,
			HashMap<String, Integer> result, PrefilterErrorInfo errorInfo) {
		return change(domain, localParts, result, errorInfo, "sql.prefilter.delValidRcpt");
	}

	private static boolean change(String domain, ArrayList<String> localParts, HashMap<String, Integer> result,
			PrefilterErrorInfo errorInfo, String sqlKey) {
		errorInfo.setErrorCode(ERR_NONE);
		int total = localParts == null ? 0 : localParts.size();
		// Filled in before any check, so every false return reports all local parts as failed.
		result.put("success", Integer.valueOf(0));
		result.put("failed", Integer.valueOf(total));
		String d = key(domain);
		// A null list gives 0 success and 0 failed with a bad-argument code.
		if (d.length() == 0 || localParts == null) {
			errorInfo.setErrorCode(ERR_BAD_ARGUMENT);
			return false;
		}
		int success = 0;
		int failed = 0;
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			// The domain check runs before auto-commit is turned off, so its early return leaves
			// no transaction open.
			try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.prefilter.getDomainPolicy"))) {
				st.setString(1, d);
				try (ResultSet rs = st.executeQuery()) {
					if (!rs.next()) {
						debugLog.error("[PrefilterDAO] domain " + domain + " is not registered");
						errorInfo.setErrorCode(ERR_NO_DOMAIN);
						return false;
					}
				}
			}
			conn.setAutoCommit(false);
			try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(sqlKey))) {
				for (String local : localParts) {
					// Malformed local parts are counted and skipped, never sent. Example: ["bob",
					// "", "a b"] gives success 1, failed 2.
					if (!isValidLocalPart(local)) {
						debugLog.info("[PrefilterDAO] malformed local part [" + local + "] for " + domain);
						failed++;
						continue;
					}
					st.setString(1, d);
					st.setString(2, local);
					st.addBatch();
					// Counted when batched, not from update counts, so a local part already
					// present (or already absent) counts as success.
					success++;
				}
				st.executeBatch();
				conn.commit();
			} catch (SQLException e) {
				// One failing statement undoes the whole batch, including the valid local parts.
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("[PrefilterDAO] " + sqlKey + " for " + domain + " failed: " + e.getMessage());
			setSqlError(errorInfo, e);
			return false;
		}
		// Reached only after the commit.
		result.put("success", Integer.valueOf(success));
		result.put("failed", Integer.valueOf(failed));
		return true;
	}
}
