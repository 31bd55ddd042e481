/*
 * Holds the actions of one policy exception rule for the web UI, and converts them between three
 * forms: typed fields, a stored value string, and a display-action code list. setValueStr parses a
 * stored string into the fields through RuleAction, and getValueStr rebuilds it from the current
 * fields, so edits made through setters appear in the next getValueStr call. generateDisplayAction
 * packs the intercept choice and selected actions into a semicolon-separated code list.
 * parseDisplayAction and getActionLines turn codes into localized sentences. Stamp, postpone, tag
 * and attachment-deletion settings are only read and written when the exception type is
 * EXCPT_TYPE_PWD.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtSettingAreaRec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ScanExcpts extends BaseObject {
	private int interceptRBtn;// 1:delete, 2:quarantine, 11:handoff, otherwise
	// no intercept
	private short[] selectedActions;
	private int quarantineId;
	private String quarantineName;
	private int archiveId;
	private String archiveName;
	private String bccStr;
	private int stampAreaId;
	private String stampAreaName;
	private String tagSubjStr;
	/**
	 * Postpone delivery hour and minute, read from and written to the value string only for
	 * EXCPT_TYPE_PWD.
	 */
	private int deliveryHH;
	private int deliveryMM;
	private int[] notifyAreaIds;
	private String changeRecipentAddr;
	private int type;
	private String displayAction;
	private String valueStr;
	private boolean tag;
	/**
	 * Created once in the constructor and refilled in place by setNotifyList, so a reference taken
	 * from getNotifyList stays current.
	 */
	protected ArrayList notifyList;
	private String deleteAttchType;
	private String handoffHost;
	private String handoffPort;

	/**
	 * The type decides whether parseValueStr and serializeValueStr touch the PWD-only fields, so
	 * it must be set before setValueStr is called.
	 */
	public ScanExcpts(int excptType) {
		super();
		this.type = excptType;
		this.notifyList = new ArrayList();
		this.selectedActions = null;
	}

	public void setInterceptRBtn(int interceptRBtn) {
		this.interceptRBtn = interceptRBtn;
	}

	public void setSelectedActions(short[] selectedActions) {
		this.selectedActions = selectedActions;
	}

	public void setQuarantineId(int quarantineId) {
		this.quarantineId = quarantineId;
	}

	public void setQuarantineName(String quarantineName) {
		this.quarantineName = quarantineName;
	}

	public void setBccStr(String bccStr) {
		this.bccStr = bccStr;
	}

	public void setStampAreaId(int stampAreaId) {
		this.stampAreaId = stampAreaId;
	}

	public void setStampAreaName(String stampAreaName) {
		this.stampAreaName = stampAreaName;
	}

	public void setTagSubjStr(String tagSubjStr) {
		this.tagSubjStr = tagSubjStr;
	}

	public void setDeliveryMM(int deliveryMM) {
		this.deliveryMM = deliveryMM;
	}

	public void setDeliveryHH(int deliveryHH) {
		this.deliveryHH = deliveryHH;
	}

	public void setNotifyAreaIds(int[] notifyAreaIds) {
		this.notifyAreaIds = notifyAreaIds;
	}

	public void setChangeRecipentAddr(String changeRecipentAddr) {
		this.changeRecipentAddr = changeRecipentAddr;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDisplayAction(String displayAction) {
		this.displayAction = displayAction;
	}

	public void setValueStr(String valueStr) {
		this.valueStr = valueStr;
		// Parsing overwrites the intercept, quarantine, handoff, archive, BCC and notify fields,
		// and the PWD-only fields when the type matches, so setters called earlier for those
		// fields are lost.
		parseValueStr(valueStr);
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

	public void setNotifyList(ArrayList list) {
		// Copies element by element into the existing list instead of replacing the reference, so
		// holders of the old list see the new entries.
		if (this.notifyList != null) {
			this.notifyList.clear();
			for (int i = 0; i < list.size(); i++) {
				this.notifyList.add(list.get(i));
			}
		}
	}

	public void setArchiveId(int archiveId) {
		this.archiveId = archiveId;
	}

	public void setArchiveName(String archiveName) {
		this.archiveName = archiveName;
	}

	public void setDeleteAttchType(String deleteAttchType) {
		this.deleteAttchType = deleteAttchType;
	}

	public int getInterceptRBtn() {
		return interceptRBtn;
	}

	public short[] getSelectedActions() {
		return selectedActions;
	}

	public int getQuarantineId() {
		return quarantineId;
	}

	public String getQuarantineName() {
		return quarantineName;
	}

	public String getBccStr() {
		return bccStr;
	}

	public int getStampAreaId() {
		return stampAreaId;
	}

	public String getStampAreaName() {
		return stampAreaName;
	}

	public String getTagSubjStr() {
		return tagSubjStr;
	}

	public int getDeliveryMM() {
		return deliveryMM;
	}

	public int getDeliveryHH() {
		return deliveryHH;
	}

	public int[] getNotifyAreaIds() {
		return notifyAreaIds;
	}

	public String getChangeRecipentAddr() {
		return changeRecipentAddr;
	}

	public int getType() {
		return type;
	}

	public String getDisplayAction() {
		return displayAction;
	}

	public String getValueStr() {

		// The stored string is rebuilt from the fields on every read, so the value passed to
		// setValueStr is never returned as is.
		valueStr = serializeValueStr();
		return valueStr;
	}

	public boolean isTag() {
		return tag;
	}

	public ArrayList getNotifyList() {
		return notifyList;
	}

	public int getArchiveId() {
		return archiveId;
	}

	public String getArchiveName() {
		return archiveName;
	}

	public String getDeleteAttchType() {
		return deleteAttchType;
	}

	public String getHandoffHost() {
		return handoffHost;
	}

	public void setHandoffHost(String host) {
		this.handoffHost = host;
	}

	public String getHandoffPort() {
		return handoffPort;
	}

	public void setHandoffPort(String port) {
		this.handoffPort = port;
	}

	public String generateDisplayAction() {
		// With no extra actions and no delete, quarantine or handoff choice, the rule is log-only,
		// coded as 13.
		if (this.selectedActions == null && this.interceptRBtn != 1
				&& this.interceptRBtn != 2 && this.interceptRBtn != 11) {
			return "13";
		}
		int nCount = 0;
		StringBuffer dispAct = new StringBuffer("");
		String splitChar = ";";
		// At most one intercept code is written, always first. For example, interceptRBtn 2 with
		// selectedActions {0, 9} yields "2;0;9;".
		if (this.interceptRBtn == 1) {
			dispAct.append(1);
			dispAct.append(splitChar);
			nCount++;
		}
		if (this.interceptRBtn == 2) {
			dispAct.append(2);
			dispAct.append(splitChar);
			nCount++;
		}
		// handoff
		if (this.interceptRBtn == 11) {
			dispAct.append(11);
			dispAct.append(splitChar);
			nCount++;
		}

		if (this.selectedActions != null) {
			for (int i = 0; i < this.selectedActions.length; i++) {
				switch (this.selectedActions[i]) {
				// Only known codes are copied. Any other value, including -1 from an empty parsed
				// entry, is dropped.
				case 0:// archive
					dispAct.append(this.selectedActions[i]);
					dispAct.append(splitChar);
					break;
				case 7: // TAG
					dispAct.append(this.selectedActions[i]);
					dispAct.append(splitChar);
					break;
				case 9: // BCC
					dispAct.append(this.selectedActions[i]);
					dispAct.append(splitChar);
					break;
				case 8: // stamp
					dispAct.append(this.selectedActions[i]);
					dispAct.append(splitChar);
					break;
				case 10: // notification
					dispAct.append(this.selectedActions[i]);
					dispAct.append(splitChar);
					break;
				case 4:
					dispAct.append(this.selectedActions[i]);
					dispAct.append(splitChar);
					break;
				case 12:
					dispAct.append(this.selectedActions[i]);
					dispAct.append(splitChar);
					break;
				default:
					break;
				}
				nCount++;
			}
		}

		// Reached when selectedActions holds only unknown codes and there is no intercept, so the
		// log-only code 13 is used.
		if (dispAct.toString().trim().length() <= 0) {
			dispAct.append(13);
		}
		return (dispAct.toString());
	}

	/**
	 * Callers pass a count equal to the loop index, so the first item gets no separator, each
	 * middle item is preceded by a localized comma and a space, and the last of nLength items is
	 * preceded by the localized "and".
	 */
	private static void addCommaOrAndForDisplayAction(int nCount, int i,
			int nLength, StringBuffer dispAct, Locale loc) {
		if (nCount > 0 && i < nLength - 1) {
			dispAct.append(getLocaleMessage(policyRB,
					"ruleDetail.desc.dispAct.comma", loc));
			dispAct.append(" ");
		} else if (nCount > 0 && i == nLength - 1) {
			dispAct.append(" ");
			dispAct.append(getLocaleMessage(policyRB,
					"ruleDetail.desc.dispAct.and", loc));
			dispAct.append(" ");
		}
	}

	public static String parseDisplayAction(String strDispAction, Locale loc) {
		if (strDispAction == null) {
			return (getLocaleMessage(policyRB, "ruleDetail.desc.dispAct.logOnly", loc));
		}
		StringBuffer dispAct = new StringBuffer("");
		int i, nCount = 0;
		// Positions come from the split list, and nCount grows for unknown codes too, so
		// separators depend on a code's place in the list, not on how many phrases were written.
		List rsAction = Utility.StrSpliteToList(strDispAction, ";");
		for (i = 0; i < rsAction.size(); i++) {
			int act = Utility.getIntFromStr((String) rsAction.get(i));
			switch (act) {
			case 1:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.delete", loc));
				break;
			case 2:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.quarantine", loc));
				break;
			case 0:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.archive", loc));
				break;
			case 9:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.bcc", loc));
				break;
			case 7:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.tag", loc));
				break;
			case 8:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.stamp", loc));
				break;
			case 10:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.notify", loc));
				break;
			case 4:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.delAttachment", loc));
				break;
			case 12:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.postpone", loc));
				break;
			// handoff
			case 11:
				addCommaOrAndForDisplayAction(nCount, i, rsAction.size(),
						dispAct, loc);
				dispAct.append(getLocaleMessage(policyRB,
						"ruleDetail.desc.dispAct.handoff", loc));
				break;
			default:
				break;
			}
			nCount++;
		}

		// An empty result, such as from a list of only unknown or log-only codes, falls back to
		// the log-only phrase, as a null input does.
		if (dispAct.toString().trim().length() <= 0) {
			dispAct.append(getLocaleMessage(policyRB,
					"ruleDetail.desc.dispAct.logOnly", loc));
		}
		return (dispAct.toString());
	}

	/**
	 * Uses the inherited localVal locale. The first line always describes the intercept choice,
	 * and each recognized selected action adds one line in array order.
	 */
	public ArrayList getActionLines() {
		ArrayList retList = new ArrayList();
		switch (interceptRBtn) {
		case 2:
			retList.add(getLocaleMessage(policyRB, "ruleDetail.desc.actQt",
					localVal));
			break;
		case 1:
			retList.add(getLocaleMessage(policyRB, "ruleDetail.desc.actDelete",
					localVal));
			break;
		case 11:
			retList.add(getLocaleMessage(policyRB, "ruleDetail.desc.actHandoff",
					localVal) + " " + this.getHandoffHost() + ":" + this.getHandoffPort());
			break;
		default:
			retList.add(getLocaleMessage(policyRB,
					"ruleDetail.desc.actNoIntercept", localVal));
			break;
		}

		if (selectedActions != null) {
			for (int i = 0; i < selectedActions.length; i++) {
				switch (selectedActions[i]) {
				case 0:
					retList.add(getLocaleMessage(policyRB,
							"ruleDetail.desc.actArchive", localVal));
					break;
				case 9:
					retList.add(getLocaleMessage(policyRB,
							"ruleDetail.desc.actBcc", localVal)
							+ " " + buildBccLine());
					break;
				case 7:
					retList.add(getLocaleMessage(policyRB,
							"ruleDetail.desc.actTagSub", localVal));
					break;
				case 8:
					retList.add(getLocaleMessage(policyRB,
							"ruleDetail.desc.actInsStamp", localVal));
					break;
				case 10:
					retList.add(getLocaleMessage(policyRB,
							"ruleDetail.desc.actSendNoti", localVal));
					break;
				case 4:
					// Any value other than "deleteAll" produces the delete-matching-attachments
					// line.
					if (deleteAttchType.equals("deleteAll")) {
						retList.add(getLocaleMessage(policyRB,
								"ruleDetail.desc.actDeleteAll", localVal));
					} else {
						retList.add(getLocaleMessage(policyRB,
								"ruleDetail.desc.actDeleteMatch", localVal));
					}
					break;
				case 12:
					retList.add(getLocaleMessage(policyRB,
							"ruleDetail.desc.actPostPone", localVal));
					break;
				default:
					break;
				}
			}// for
		}
		return retList;
	}

	/**
	 * A null BCC string is shown as empty text rather than "null".
	 */
	private String buildBccLine() {
		String rStr = "";
		if (bccStr != null) {
			rStr = bccStr; 
		}
		return rStr;
	}

	/**
	 * A null tag subject is returned as an empty string.
	 */
	private String buildTagSubjLine() {
		String rStr = "";
		if (tagSubjStr != null) {
			rStr = tagSubjStr;
		}
		return rStr;
	}

	/**
	 * Each code is followed by a colon, so {0, 9} gives "0:9:", while null or empty actions give
	 * "".
	 */
	public String buildValueStr() {
		StringBuffer act = new StringBuffer("");
		if (selectedActions != null) {
			for (int i = 0; i < selectedActions.length; i++) {
				act.append("" + selectedActions[i] + ":");
			}
		}
		return (act.toString());
	}

	/**
	 * getSession(false) does not create a session, so with no request, no session or no list the
	 * result is "". The first entry whose numeric id matches wins.
	 */
	public String getQuarantineNameByID(HttpServletRequest request, int id) {
		if (request != null) {
			HttpSession session = request.getSession(false);
			if (session != null) {
				List qlist = (List) session
						.getAttribute("ruleQuarantineList");
				if (qlist != null) {
					for (int i = 0; i < qlist.size(); i++) {
						QtSettingAreaRec item = (QtSettingAreaRec) qlist.get(i);
						if (item.getIdForInt() == id) {
							return item.getName();
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Same lookup as for quarantines but over the session list "ruleArchiveList", whose entries
	 * are also cast to QtSettingAreaRec.
	 */
	public String getArchiveNameByID(HttpServletRequest request, int id) {
		if (request != null) {
			HttpSession session = request.getSession(false);
			if (session != null) {
				List qlist = (List) session
						.getAttribute("ruleArchiveList");
				if (qlist != null) {
					for (int i = 0; i < qlist.size(); i++) {
						QtSettingAreaRec item = (QtSettingAreaRec) qlist.get(i);
						if (item.getIdForInt() == id) {
							return item.getName();
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Looks up the session list "ruleStampList" of Stamp entries by id, returning "" when nothing
	 * matches.
	 */
	public String getStampNameByID(HttpServletRequest request, int id) {
		if (request != null) {
			HttpSession session = request.getSession(false);
			if (session != null) {
				List slist = (List) session
						.getAttribute("ruleStampList");
				if (slist != null) {
					for (int i = 0; i < slist.size(); i++) {
						Stamp item = (Stamp) slist.get(i);
						if (item.getId() == id) {
							return item.getName();
						}
					}
				}
			}
		}
		return "";
	}

	private void parseValueStr(String valStr) {
		RuleAction ra = new RuleAction();
		// skip the leading "1;0;0;0;" prefix written by serializeValueStr
		valStr = valStr.substring(8);
		ra.parseActionField(valStr);

		// Numeric fields are taken from RuleAction's string getters through Utility.getIntFromStr.
		this.interceptRBtn = Utility.getIntFromStr(ra.getIntercept());
		this.quarantineId = Utility.getIntFromStr(ra.getSelectedQuarantine());
		this.handoffHost = ra.getHandoffHost();
		this.handoffPort = ra.getHandoffPort();

		String[] actTmp = ra.getSelectedActions();
		short[] acts = null;
		// When RuleAction yields no action array, selectedActions keeps its previous value instead
		// of being cleared.
		if (actTmp != null) {
			try {
				// The array is allocated before the loop, so if a number fails to parse, the error
				// is logged and the partly filled array is still stored, with zeros after the
				// failing entry.
				if (actTmp.length > 0) {
					acts = new short[actTmp.length];
					for (int j = 0; j < actTmp.length; j++) {
						if (actTmp[j].equals("")) {
							acts[j] = -1;
						} else {
							Integer ii = new Integer(Integer
									.parseInt(actTmp[j]));
							acts[j] = ii.shortValue();
						}
					}
				}
			} catch (Exception e) {
				debugLog.error(e.getMessage());
			}
			this.setSelectedActions(acts);
		}
		this.archiveId = Utility.getIntFromStr(ra.getSelectedArchive());
		this.bccStr = ra.getBccAddr();
		this.setNotifyList(ra.getNotifyList());
		// For other exception types, the stamp, postpone, tag and attachment fields keep whatever
		// they held before.
		if (this.type == EXCPT_TYPE_PWD) {
			this.stampAreaId = Utility.getIntFromStr(ra.getSelectedStamp());
			this.deliveryHH = Utility.getIntFromStr(ra.getPostponeHour());
			this.deliveryMM = Utility.getIntFromStr(ra.getPostponeMinute());
			this.tagSubjStr = ra.getTagString();
			this.tag = ra.getNoTagSignedMsg();
			this.deleteAttchType = ra.getDeleteAttchType();
		}
	}

	private String serializeValueStr() {

		RuleAction ra = new RuleAction();
		ra.setIntercept("" + this.interceptRBtn);
		ra.setSelectedQuarantine("" + this.quarantineId);
		ra.setHandoffHost(this.handoffHost);
		ra.setHandoffPort(this.handoffPort);

		String[] actTmp = null;
		// An empty or null action array leaves the RuleAction's selected actions unset.
		if (this.selectedActions != null) {
			if (this.selectedActions.length > 0) {
				actTmp = new String[this.selectedActions.length];
				for (int i = 0; i < actTmp.length; i++) {
					actTmp[i] = "" + this.selectedActions[i];
				}
				ra.setSelectedActions(actTmp);
			}
		}

		ra.setSelectedArchive("" + this.archiveId);
		ra.setBccAddr(this.bccStr);
		ra.setNotifyList(this.notifyList);

		// Mirrors parseValueStr, which writes these fields only for the PWD type, so a parse
		// followed by a serialize round-trips them.
		if (this.type == EXCPT_TYPE_PWD) {
			ra.setSelectedStamp("" + this.stampAreaId);
			ra.setPostponeHour("" + this.deliveryHH);
			ra.setPostponeMinute("" + this.deliveryMM);
			ra.setTagString(this.tagSubjStr);
			ra.setNoTagSignedMsg(this.tag);
			ra.setDeleteAttchType(this.deleteAttchType);
		}

		String strRet = "";
		// The fixed eight-character prefix added here is the one parseValueStr strips with
		// substring(8).
		return "1;0;0;0;" + ra.serializeActionField(strRet, 3, true, null);
	}

	/**
	 * Exception type codes stored in type. Only EXCPT_TYPE_PWD changes behaviour in the code here.
	 */
	public static final int EXCPT_TYPE_SEC = 0;
	public static final int EXCPT_TYPE_EN = 1;
	public static final int EXCPT_TYPE_PWD = 2;
	public static final int EXCPT_TYPE_OTHER = 3;
	public static final int EXCPT_TYPE_AV = 4;
}
