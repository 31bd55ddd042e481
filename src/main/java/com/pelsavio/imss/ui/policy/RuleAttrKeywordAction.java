/*
 * Runs the keyword pages used while editing a policy rule and the shared keyword object list,
 * sending each request to one handler chosen by the Struts mapping parameter. All working state
 * lives in the HTTP session. ruleKeywordList holds every keyword loaded through KeywordDAO, and
 * ruleKeywordChoosed holds the keywords picked for the current rule and keyword type.
 * ruleKeywordTemp holds the keyword being created or edited, and outList marks entry from the
 * object list instead of from a rule. init or listContent builds these lists first; create or edit
 * then fills ruleKeywordTemp, the item handlers change its items, and detailSave stores it. save
 * writes the chosen keywords back into the session rule and, when an existing rule is being
 * edited, stores that rule through RuleDAO.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.PolicyJNI;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroupDAO;
import com.pelsavio.imss.ui.modelobjects.policy.Keyword;
import com.pelsavio.imss.ui.modelobjects.policy.KeywordDAO;
import com.pelsavio.imss.ui.modelobjects.policy.KeywordItem;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * A Struts action whose handlers pass keyword data to each other through session objects and
 * UIStates rather than through fields, except for the sort direction kept in keywordsort.
 */
public class RuleAttrKeywordAction extends PolicyBaseAction
{
        int count=0;
    public ActionForward executeAction(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter executeAction() in RuleAttrKeywordAction.");

        // The parameter comes from the action mapping configuration, so each mapped path is bound
        // to exactly one of the handlers below.
        String parameter = mapping.getParameter();
        debugLog.debug("parameter=" + parameter);

        // Comparisons ignore case, so "Save" and "save" reach the same handler; the "sort" value
        // is handled by sortrule.
        if (parameter.equalsIgnoreCase("init")) {
            return init(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("listContent")) {
            return listContent(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("create")) {
            return create(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("edit")) {
            return edit(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("content")) {
            return content(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("tempSave")) {
            return tempSave(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("copy")) {
            return copy(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("delete")) {
            return delete(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("add")) {
            return add(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("remove")) {
            return remove(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("detailSwitchRelation")) {
            return detailSwitchRelation(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("detailSave")) {
            return detailSave(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("addItem")) {
            return addItem(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("editItem")) {
            return editItem(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("deleteItem")) {
            return deleteItem(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("saveItem")) {
            return saveItem(mapping, form, request, response);
        }
        else if (parameter.equalsIgnoreCase("save")) {
            return save(mapping, form, request, response);
        }
        else if(parameter.equalsIgnoreCase("sort")){
            return sortrule(mapping, form, request, response);
        }
        else {
            // An unrecognised parameter does no work and just forwards to success.
            return mapping.findForward("success");
        }
    }


    //======================================================================
    //
    //  Members used to receive information passed from other pages.
    //
    //    outList  indicate the caller.
    //             null -> activate from rule (Keyword)
    //             non-null -> activate from common object (Keyword)
    //
    //======================================================================

    public ActionForward init(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response)
    throws Exception {
        // reset sort order
        removeSessionObject(request, "keywordsort");
        // A non-null outlist request parameter means the page was opened from the object list. Its
        // value is kept in the session so edit, copy, delete and listContent can branch on it
        // later. common_obj_entry selects which "referenced" error message delete shows.
        String outlist = request.getParameter("outlist");
        if (outlist != null) {
            setSessionObject(request, "outList", outlist);

            // set tag for error message
            setSessionObject(request, "common_obj_entry", "2");  // 2: come from Object->Keywords
        }
        else {
            // set tag for error message
            setSessionObject(request, "common_obj_entry", "1");  // 1: come from Rule Criteria

            // Removing outList on the rule path matters, because edit, copy and delete test only
            // whether outList is non-null. A value left over from an earlier object-list visit
            // would otherwise send them down the object-list branch.
            removeSessionObject(request, "outList");
        }

        // The same ArrayList is reused across requests: it is created once per session and then
        // cleared and refilled, so the session entry always points to one list object.
        ArrayList keyword_list = (ArrayList)getSessionObject(request, "ruleKeywordList");
        if (keyword_list == null) {
            keyword_list = new ArrayList();
            setSessionObject(request, "ruleKeywordList", keyword_list);
        }

        keyword_list.clear();
        // KeywordDAO fills the list in place and returns 1 on success. Any other result is only
        // logged, and the handler still forwards to success.
        if (KeywordDAO.getKeywordList(keyword_list) != 1) {
            debugLog.debug("get keyword list failed in init() of RuleAttrKeywordAction.");
        }

        if (outlist == null) {
            // On the rule path the chosen list is also reset and then seeded from the rule, so
            // picks left from an earlier visit are dropped.
            ArrayList keyword_choosed = (ArrayList)getSessionObject(request, "ruleKeywordChoosed");
            if (keyword_choosed == null) {
                keyword_choosed = new ArrayList();
                setSessionObject(request, "ruleKeywordChoosed", keyword_choosed);
            }
            keyword_choosed.clear();

            String param = request.getParameter("type");
            // tempRule is expected to be in the session on this path, since its attribute is read
            // directly below.
            Rule rule = (Rule)getSessionObject(request, "tempRule");
            UIStates state = UIStates.getInstance(request);

            // keyword type: 0 subject, 1 body, 2 header, 3 attachment
            int type;
            // With no type parameter, the type last stored in UIStates is reused. A known name
            // maps to 0 to 3, e.g. "attach" gives 3, and an unknown name falls back to 0
            // (subject).
            if (param == null) {
                type = state.getKeywordType();
            }
            else {
                if (param.equalsIgnoreCase("subject"))
                    type = 0;
                else if (param.equalsIgnoreCase("body"))
                    type = 1;
                else if (param.equalsIgnoreCase("header"))
                    type = 2;
                else if (param.equalsIgnoreCase("attach"))
                    type = 3;
                else
                    type = 0;
            }
            // Storing the type lets listContent and save work on the same keyword slot later
            // without needing the parameter again.
            state.setKeywordType(type);

            // The chosen list is a separate ArrayList seeded with the rule's keywords for this
            // type. add and remove change that list, and the rule itself changes only when save
            // runs.
            keyword_choosed.addAll(rule.attribute.getKeywordList(type));

			// Only the header type carries extra fields, the selected header types and a free-text
			// other header, which are copied from the rule into the form.
			if (type == 2) {
				((DynaActionForm)form).set("selectedHeaderType", rule.attribute.getSelectedHeaderType());
				((DynaActionForm)form).set("otherHeader", rule.attribute.getOtherHeader());
			}

        }
        else {
            // On the object-list path each keyword gets its use count from KeywordDAO and is then
            // split with stringSplit for display. A split failure is logged and the loop moves on
            // to the next keyword.
            if(keyword_list.size()!=0){
                if (KeywordDAO.getUseNum(keyword_list) != 1) {
                    debugLog.debug("get keyword list use num failed in init() of RuleAttrKeywordAction.");
                }
                Keyword kw = new Keyword();
                for(int i=0;i<keyword_list.size();i++){
                    kw=(Keyword)keyword_list.get(i);
                    if(!kw.stringSplit()) debugLog.error("String split failure");
                }

            }
        }
        return mapping.findForward("success");
    }


    public ActionForward listContent(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        // reset sort order
        removeSessionObject(request, "keywordsort");
        // Reloads the full list the same way init does but leaves ruleKeywordChoosed as it is, so
        // choices made with add and remove survive the refresh.
        ArrayList keyword_list = (ArrayList)getSessionObject(request, "ruleKeywordList");
        if (keyword_list == null) {
            keyword_list = new ArrayList();
            setSessionObject(request, "ruleKeywordList", keyword_list);
        }

        keyword_list.clear();
        if (KeywordDAO.getKeywordList(keyword_list) != 1) {
            debugLog.debug("get keyword list failed in listContent() of RuleAttrKeywordAction.");
        }

        ArrayList keyword_choosed = (ArrayList)getSessionObject(request, "ruleKeywordChoosed");
        if (keyword_choosed == null) {
            keyword_choosed = new ArrayList();
            setSessionObject(request, "ruleKeywordChoosed", keyword_choosed);
        }

        UIStates state = UIStates.getInstance(request);
        int type = state.getKeywordType();

        // For the header type, the header selections that create, edit, copy or delete put into
        // the session are copied back into the form.
        if (type == 2) {
            ((DynaActionForm)form).set("selectedHeaderType", getSessionObject(request, "ruleKeywordSelectedHeaders"));
            ((DynaActionForm)form).set("otherHeader", getSessionObject(request, "ruleKeywordOhterHeaders"));
        }

        String outlist = (String)getSessionObject(request, "outList");
        // Only the literal value "outlist" (any case) selects the object-list view and its "other"
        // forward. Any other value, null included, shows the rule view.
        if(outlist!=null&&outlist.equalsIgnoreCase("outlist")){
            if (KeywordDAO.getUseNum(keyword_list) != 1) {
                debugLog.debug("get keyword list use num failed in listContent() of RuleAttrKeywordAction.");
            }
            Keyword kw = new Keyword();
            for(int i=0;i<keyword_list.size();i++){
                kw=(Keyword)keyword_list.get(i);
                if(!kw.stringSplit()) debugLog.error("String split failure");
            }

            debugLog.debug("new keyword list show");
            return mapping.findForward("other");
        }
        else{
            debugLog.debug("old keyword list show");
            return mapping.findForward("success");
        }
    }


    public ActionForward create(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception
    {
        // A fresh Keyword becomes the working copy. STATE_ADD later tells detailSave to insert it
        // rather than update it.
        Keyword kw = new Keyword();

        setSessionObject(request, "ruleKeywordTemp", kw);

        UIStates state = UIStates.getInstance(request);
        state.setKeywordUIState(UIStates.STATE_ADD);

        // Header selections from the list form are saved in the session so listContent can restore
        // them when the user comes back to the list.
        setSessionObject(request, "ruleKeywordSelectedHeaders", ((DynaActionForm)form).get("selectedHeaderType"));
        setSessionObject(request, "ruleKeywordOhterHeaders", ((DynaActionForm)form).get("otherHeader"));

        return mapping.findForward("success");
    }


    public ActionForward edit(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception
    {
        String outlist = (String)getSessionObject(request, "outList");

        ArrayList keyword_list = (ArrayList)getSessionObject(request, "ruleKeywordList");

        int id = 0;
        String[] selected_keyword = null;
        // From the object list, the id comes from the single selectid request parameter. From the
        // rule page, only the first entry of selectedKeywordList is used: {"12","7"} gives 12. An
        // empty selection forwards to failure.
        if (outlist != null) {
            String selected_keyword_list = request.getParameter("selectid");
            if (selected_keyword_list.length() == 0)
                return mapping.findForward("failure");
            else
                id = Integer.parseInt(selected_keyword_list);
        }
        else {
            selected_keyword = (String[])((DynaActionForm)form).get("selectedKeywordList");
            if (selected_keyword.length == 0)
                return mapping.findForward("failure");
            else
                id = Integer.parseInt(selected_keyword[0]);
        }

        UIStates state = UIStates.getInstance(request);
        state.setKeywordUIState(UIStates.STATE_EDIT);

        setSessionObject(request, "ruleKeywordSelectedHeaders", ((DynaActionForm)form).get("selectedHeaderType"));
        setSessionObject(request, "ruleKeywordOhterHeaders", ((DynaActionForm)form).get("otherHeader"));

        Keyword kw = null;
        // A linear search without a break: if two keywords shared an id, the last one found would
        // win. An id that isn't found forwards to failure.
        for (int i=0; i<keyword_list.size(); i++) {
            if(((Keyword)keyword_list.get(i)).getId() == id)
                kw = (Keyword)keyword_list.get(i);
        }

        if (kw == null) {
            return mapping.findForward("failure");
        }
        else {
            // parseContent must succeed before the keyword becomes the working copy. On failure,
            // ruleKeywordTemp keeps its old value.
            if (!kw.parseContent()) {
                debugLog.debug("parse keyword content failed in edit() of RuleAttrKeywordAction!");
                return mapping.findForward("failure");
            }
        }

        // The working copy is the list's own Keyword object, not a new one, so later changes
        // through tempSave or detailSave also show in ruleKeywordList.
        setSessionObject(request, "ruleKeywordTemp", kw);

        return mapping.findForward("success");
    }


    public ActionForward content(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        // Copies the working keyword into the form, so create or edit must have set
        // ruleKeywordTemp first.
        Keyword kw = (Keyword)getSessionObject(request, "ruleKeywordTemp");

        ((DynaActionForm)form).set("name", kw.getName());
        ((DynaActionForm)form).set("matchMethod", kw.getMatchMethod());

        ArrayList items = kw.getItems();

        // Each array slot matches an item position. A case-sensitive item gets its position as
        // text and every other slot stays null: three items with only the second case-sensitive
        // give {null, "1", null}.
        String[] caseSensitiveItems = new String[items.size()];
        for (int i=0; i<items.size(); i++) {
            if(((KeywordItem)items.get(i)).isCaseSensitive())
                caseSensitiveItems[i] = Integer.toString(i);
        }
        ((DynaActionForm)form).set("caseSensitiveItems", caseSensitiveItems);

        // Each score entry is "itemId,weight", so item 4 with weight 10 gives "4,10". tempSave and
        // detailSave hand the form's itemScore array back to setItemsScore.
        String[] scores = new String[items.size()];
        for (int i=0; i<items.size(); i++) {
            scores[i] = Integer.toString( ((KeywordItem)items.get(i)).getId()   ) + "," + Integer.toString( ((KeywordItem)items.get(i)).getWeight()   );
        }
        ((DynaActionForm)form).set("itemScore",scores);

        ((DynaActionForm)form).set("totalScore", Integer.toString(kw.getTotalScore()));

        return mapping.findForward("success");
    }


    public ActionForward tempSave(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        // Writes the form into the working keyword before the user leaves for another step, then
        // forwards to the forward named by the type parameter. That name must therefore exist in
        // the mapping.
        Keyword kw = (Keyword)getSessionObject(request, "ruleKeywordTemp");

        String param = request.getParameter("type");
        // The chosen item id is put into the form so that editItem and saveItem can find the item
        // the user picked.
        int editItemId = Utility.getIntFromStr(request.getParameter("itemId"));

        debugLog.debug("type=" + param + ", itemId=" + editItemId);

        ((DynaActionForm)form).set("itemId", editItemId);

        String name = (String)((DynaActionForm)form).get("name");
        String[] caseSensitiveItems = (String[])((DynaActionForm)form).get("caseSensitiveItems");
        int matchMethod = ((Integer)((DynaActionForm)form).get("matchMethod")).intValue();

        kw.setName(name);
        kw.setCaseSensitiveItems(caseSensitiveItems);
        kw.setMatchMethod(matchMethod);

        // match method 0 uses item scores
        if (matchMethod == 0){
            // Scores are read only for match method 0. With any other method the keyword keeps
            // whatever item scores and total it already had.
            int totalScore = Utility.getIntFromStr((String)((DynaActionForm)form).get("totalScore"));
            String[] itemScore = (String[])((DynaActionForm)form).get("itemScore");

            kw.setItemsScore(itemScore);
            kw.setTotalScore(totalScore);
        }

        return mapping.findForward(param);
    }



    public ActionForward copy(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
    throws Exception
    {
        // The object list posts its selection as delKeys and the rule page posts it as
        // selectedKeywordList. Header selections are saved for listContent the same way create
        // does.
        String outlist = (String)getSessionObject(request, "outList");
        String[] selected_keyword;
        if (outlist == null)
            selected_keyword = (String[])((DynaActionForm)form).get("selectedKeywordList");

        else
            selected_keyword = (String[])((DynaActionForm)form).get("delKeys");

        ArrayList keyword_list = (ArrayList)getSessionObject(request, "ruleKeywordList");

        setSessionObject(request, "ruleKeywordSelectedHeaders", ((DynaActionForm)form).get("selectedHeaderType"));
        setSessionObject(request, "ruleKeywordOhterHeaders", ((DynaActionForm)form).get("otherHeader"));

        // Each selected id is looked up in ruleKeywordList and then copied with Keyword.copy. An
        // id that isn't found stops the loop with success, so later ids in the selection are not
        // copied.
        for (int i=0; i<selected_keyword.length; i++) {
            int id = Integer.parseInt(selected_keyword[i]);
            Keyword kw = null;
            for (int j=0; j<keyword_list.size(); j++) {
                if(((Keyword)keyword_list.get(j)).getId() == id)
                    kw = (Keyword)keyword_list.get(j);
            }

            if (kw == null) {
                return mapping.findForward("success");
            }

            kw.copy();
        }

        return mapping.findForward("success");
    }



    public ActionForward delete(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws Exception
    {
        String outlist = (String)getSessionObject(request, "outList");
        String[] selected_keyword;

        // The selection field is the same one copy uses: delKeys from the object list and
        // selectedKeywordList from the rule page.
        if (outlist != null)
            selected_keyword = (String[])((DynaActionForm)form).get("delKeys");
        else
            selected_keyword = (String[])((DynaActionForm)form).get("selectedKeywordList");

        ArrayList keyword_list = (ArrayList)getSessionObject(request, "ruleKeywordList");
        setSessionObject(request, "ruleKeywordSelectedHeaders", ((DynaActionForm)form).get("selectedHeaderType"));
        setSessionObject(request, "ruleKeywordOhterHeaders", ((DynaActionForm)form).get("otherHeader"));



        // logic for checking whether a keyword can be deleted.
        boolean used = false;
        // Deletion is refused if any selected id is referenced. That covers a named-object use
        // reported by AddressGroupDAO (result 1) and, on the rule path only, use by the current
        // tempRule or presence in the keywords chosen on this page.
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        ArrayList keywordChoosed = (ArrayList)getSessionObject(request, "ruleKeywordChoosed");
        for (int i=0; i<selected_keyword.length; i++) {
            int id = Integer.parseInt(selected_keyword[i]);
			if (AddressGroupDAO.isNamedObjUsed(id) == 1) {
				used = true;
				// These breaks leave the outer loop at the first referenced id, since nothing more
				// needs checking once used is true.
				break;
			}

            debugLog.debug("the real id is " + id);
            if (outlist == null && rule.isUsedKeyword(id) == true) {
                used = true;
                break;
            }

            if (outlist == null) {
                // The break below leaves only this inner loop. The outer loop then checks further
                // ids, but used is already true, so the result doesn't change.
                for (int j=0; j<keywordChoosed.size(); j++) {
                    Keyword kw = (Keyword)keywordChoosed.get(j);
                    if (id == kw.getId()) {
                        used = true;
                        break;
                    }
                }
            }
        }

        if (used) {
            // common_obj_entry, set by init, selects the message: "2" means the object list, and
            // any other value means the rule page.
            String tag = (String)getSessionObject(request, "common_obj_entry");
            if (tag.equalsIgnoreCase("2")) {
                request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.ruleCri.KW.common.referenced"));
            }
            else {
                request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.ruleCri.KW.rule.referenced"));
            }
            return mapping.findForward("failure");
        }


        // Reached only when no selected id is referenced. As in copy, an id that isn't found stops
        // the loop with success, and later ids are left undeleted.
        for (int i=0; i<selected_keyword.length; i++) {
            int id = Integer.parseInt(selected_keyword[i]);
            Keyword kw = null;
            for (int j=0; j<keyword_list.size(); j++) {
                if(((Keyword)keyword_list.get(j)).getId() == id)
                    kw = (Keyword)keyword_list.get(j);
            }

            if (kw == null) {
                return mapping.findForward("success");
            }

            kw.delete();
        }

        return mapping.findForward("success");
    }


    public ActionForward add(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws Exception
    {
        // Adds each selected keyword to the chosen list unless a keyword with the same id is
        // already there, so selecting an item twice doesn't duplicate it.
        String[] selected_keyword = (String[])((DynaActionForm)form).get("selectedKeywordList");

        ArrayList keyword_list = (ArrayList)getSessionObject(request, "ruleKeywordList");
        ArrayList keywordChoosed = (ArrayList)getSessionObject(request, "ruleKeywordChoosed");

        for (int i=0; i<selected_keyword.length; i++) {
            int id = Integer.parseInt(selected_keyword[i]);

            boolean exist = false;
            for (int j=0; j<keywordChoosed.size(); j++) {
                if (((Keyword)keywordChoosed.get(j)).getId()==id) {
                    exist = true;
                }
            }

            if (!exist) {
                Keyword kw = null;
                for (int j=0; j<keyword_list.size(); j++) {
                    if(((Keyword)keyword_list.get(j)).getId() == id)
                        kw = (Keyword)keyword_list.get(j);
                }

                // An id missing from ruleKeywordList ends the loop, but keywords added before it
                // stay in the chosen list.
                if (kw == null) {
                    return mapping.findForward("success");
                }
                keywordChoosed.add(kw);
            }
        }

        return mapping.findForward("success");
    }
    
    
    public ActionForward remove(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws Exception
    {
        // Ids are looked up in the chosen list itself, not in the full keyword list. An unknown id
        // ends the loop, and earlier removals are kept.
        String[] selectedChoosed = (String[])((DynaActionForm)form).get("selectedChoosedKeyword");

        ArrayList keywordChoosed = (ArrayList)getSessionObject(request, "ruleKeywordChoosed");

        for (int i=0; i<selectedChoosed.length; i++) {
            int id = Integer.parseInt(selectedChoosed[i]);

            Keyword kw = null;
            for (int j=0; j<keywordChoosed.size(); j++) {
                if (((Keyword)keywordChoosed.get(j)).getId()==id) {
                    kw = (Keyword)keywordChoosed.get(j);
                }
            }

            if (kw == null) {
                return mapping.findForward("success");
            }
            else {
                // kw was taken from keywordChoosed, and remove(Object) takes out the first element
                // that equals it.
                if (keywordChoosed.contains(kw)) {
                    keywordChoosed.remove(kw);
                }
            }
        }

        return mapping.findForward("success");
    }



    public ActionForward detailSwitchRelation(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        // Switching to match method 0 refreshes the item scores and total score from the working
        // keyword so the score fields show its current values. Other methods leave the form
        // unchanged.
        int matchMethod = ((Integer)((DynaActionForm)form).get("matchMethod")).intValue();

        if (matchMethod == 0){
            Keyword kw = (Keyword)getSessionObject(request, "ruleKeywordTemp");

            ArrayList items = kw.getItems();

            String[] scores = new String[items.size()];
            for (int i=0; i<items.size(); i++) {
                scores[i] = Integer.toString( ((KeywordItem)items.get(i)).getId()   ) + "," + Integer.toString( ((KeywordItem)items.get(i)).getWeight()   );
            }
            ((DynaActionForm)form).set("itemScore",scores);

            ((DynaActionForm)form).set("totalScore", Integer.toString(kw.getTotalScore()));
        }

        return mapping.findForward("success");
    }


    public ActionForward detailSave(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception
    {
        // Cancel returns before anything is read, so both the working keyword and the stored
        // keywords stay unchanged.
        if (isCancelled(request)) {
            return mapping.findForward("success");
        }


        Keyword kw = (Keyword)getSessionObject(request, "ruleKeywordTemp");

        // The name is trimmed before the reserved-name check, so " OPP_BODY " is rejected as well.
        String name = ((String)((DynaActionForm)form).get("name")).trim();
        if (name.equals("OPP_SUBJECT") || name.equals("OPP_BODY")) {
            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.opp.reserved"));
            return mapping.findForward("failure");
        }

        String[] caseSensitiveItems = (String[])((DynaActionForm)form).get("caseSensitiveItems");
        int matchMethod = ((Integer)((DynaActionForm)form).get("matchMethod")).intValue();

        // The working keyword is updated before the item check below. A failure for having no
        // items still leaves the new name and match settings on the session copy.
        kw.setName(name);
        kw.setCaseSensitiveItems(caseSensitiveItems);
        kw.setMatchMethod(matchMethod);

        if (matchMethod == 0){
            int totalScore = Integer.parseInt((String)((DynaActionForm)form).get("totalScore"));
            String[] itemScore = (String[])((DynaActionForm)form).get("itemScore");

            kw.setItemsScore(itemScore);
            kw.setTotalScore(totalScore);
        }

        UIStates state = UIStates.getInstance(request);


        debugLog.debug("items list size=" + kw.getItems().size());
        // A keyword needs at least one item before it can be saved. Items are added through
        // saveItem.
        if (kw.getItems().size() <= 0) {
            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.keyword.emptyItem"));
            return mapping.findForward("failure");
        }


        // The keyword UI state chooses between insert and update; in any other state the keyword
        // is checked but not written. serialize runs first in both branches and produces the
        // content that is logged.
        if (state.getKeywordUIState() == UIStates.STATE_ADD) {
            kw.serialize();
            debugLog.debug("Serialized content = " + kw.getContent());
            // A failed insert or update is only logged, and the handler still forwards to success.
            if (kw.insert() != true) {
                debugLog.error("Create Keyword '" + kw.getName() +"' failed!");
            }
        }
        else if (state.getKeywordUIState() == UIStates.STATE_EDIT) {
            kw.serialize();
            debugLog.debug("Serialized content = " + kw.getContent());
            if (kw.update() != true) {
                debugLog.error("Update Keyword '" + kw.getName() + "' failed!");
            }

            // Only the edit path raises the policy version number, and a failure there is also
            // only logged.
            if(RuleDAO.increasePolicyVersionNumber()!=1)
                debugLog.error("update version number of policy failed!");

        }

        return mapping.findForward("success");
    }


    public ActionForward addItem(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        // Only sets the item UI state, which saveItem reads to decide between appending a new item
        // and changing an existing one.
        UIStates state = UIStates.getInstance(request);
        state.setKeywordItemUIState(UIStates.STATE_ADD);

        return mapping.findForward("success");
    }


    public ActionForward editItem(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        UIStates state = UIStates.getInstance(request);
        state.setKeywordItemUIState(UIStates.STATE_EDIT);
        // Finds the item with this id and shows its expression. An unknown id leaves the
        // expression field empty.
        int itemId = ((Integer)((DynaActionForm)form).get("itemId")).intValue();
        debugLog.debug("itemId=" + itemId);

        Keyword kw = (Keyword)getSessionObject(request, "ruleKeywordTemp");
        ArrayList items = kw.getItems();
        String expression = "";

        for (int i=0; i<items.size(); i++) {
            if(((KeywordItem)items.get(i)).getId() == itemId){
                expression = ((KeywordItem)items.get(i)).getExpression();
                break;
            }
        }

        ((DynaActionForm)form).set("expression", expression);

        return mapping.findForward("success");
    }


    public ActionForward deleteItem(ActionMapping mapping,
                                     ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter deleteItem() in RuleAttrKeywordAction.");

        String[] selectedItems = (String[])((DynaActionForm)form).get("selectedItems");
        Keyword kw = (Keyword)getSessionObject(request, "ruleKeywordTemp");
        ArrayList items = kw.getItems();

        // Items are removed from the working keyword's own item list. The break matters because
        // removal shifts later indexes, and it limits each id to removing one item. Ids that
        // aren't found are skipped.
        for (int i=0; i<selectedItems.length; i++) {
            int itemId = Integer.parseInt(selectedItems[i]);

            for (int j=0; j<items.size(); j++) {
                if(((KeywordItem)items.get(j)).getId() == itemId) {
                    debugLog.debug("remove an item from items.");
                    items.remove(j);
                    break;
                }
            }
        }

        return mapping.findForward("success");
    }


    public ActionForward saveItem(ActionMapping mapping,
                                   ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter saveItem() in RuleAttrKeywordAction.");

        if (isCancelled(request)) {
            return mapping.findForward("success");
        }

        // The checks run in order: length 1 to 1000 after trimming, no carriage return, no leading
        // '*', and finally validation by PolicyJNI, where any nonzero result is rejected. For
        // example, "*foo" fails at the third check.
        String expression = ((String)((DynaActionForm)form).get("expression")).trim();

        if (expression.length() == 0 || expression.length() > 1000) {
            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.keyword.longExpression"));
            return mapping.findForward("failure");
        }
        if(expression.indexOf("\r") != -1) {
        	request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.keyword.errorExpression"));
            return mapping.findForward("failure");
        }
        
        if( expression.length() > 0 && expression.charAt(0) == '*') {
        	request.setAttribute("errorMsg",
		            errorsRB.getMessage(getLocale(request), "errors.ruleCri.spam.regExpError"));
		        return mapping.findForward("failure");
        }        

		// Native validation runs only after the cheaper string checks have passed.
		if(PolicyJNI.validateKeyword(expression) != 0) {
			request.setAttribute("errorMsg",
		            errorsRB.getMessage(getLocale(request), "errors.ruleCri.spam.invalidRegExp"));
		        return mapping.findForward("failure");			
		}

        Keyword kw = (Keyword)getSessionObject(request, "ruleKeywordTemp");
        ArrayList items = kw.getItems();

        UIStates state = UIStates.getInstance(request);

        boolean sameExpression = false;
        // A new item gets an id one above the largest existing id: ids 0, 3 and 1 give 4, and an
        // empty list gives 0. An exact duplicate expression (String.equals, so case counts) is
        // refused.
        if (state.getKeywordItemUIState() == UIStates.STATE_ADD) {
            KeywordItem item = new KeywordItem();
            int maxId = -1;
            for (int i=0; i<items.size(); i++) {
                if(((KeywordItem)items.get(i)).getId() > maxId){
                    maxId = ((KeywordItem)items.get(i)).getId();
                }

                if( ((KeywordItem)items.get(i)).getExpression().equals(expression)){
                    sameExpression = true;
                }
            }

            if (sameExpression == false) {
                item.setId(maxId+1);
                item.setExpression(expression);
                items.add(item);
            }
        }
        else if (state.getKeywordItemUIState() == UIStates.STATE_EDIT) {
            // Editing compares the expression only against other items, so saving an item with its
            // own text unchanged is allowed.
            int itemId = ((Integer)((DynaActionForm)form).get("itemId")).intValue();
            KeywordItem item = null;
            for (int i=0; i<items.size(); i++) {
                if(((KeywordItem)items.get(i)).getId() == itemId)
                    item = (KeywordItem)items.get(i);

                if( ((KeywordItem)items.get(i)).getExpression().equals(expression) &&
                    ((KeywordItem)items.get(i)).getId() != itemId)
                {
                    sameExpression = true;
                }
            }

            // If the item id is not found, the handler returns success without changing anything.
            if (item == null) {
                return mapping.findForward("success");
            }
            else {
                if (sameExpression == false) {
                    item.setExpression(expression);
                }
            }
        }

        // A duplicate found in either state is reported here, and the item list is left unchanged.
        if (sameExpression){
            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.keyword.sameExpression"));
            return mapping.findForward("failure");
        }

        return mapping.findForward("success");
    }


    public ActionForward save(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        // Cancel forwards to success without touching the rule.
        if (isCancelled(request)) {
            return mapping.findForward("success");
        }

        Rule rule = (Rule)getSessionObject(request, "tempRule");
        ArrayList keyword_choosed = (ArrayList)getSessionObject(request, "ruleKeywordChoosed");
        UIStates state = UIStates.getInstance(request);
        int type = state.getKeywordType();

        // The chosen keywords go into the session rule's slot for the type stored by init.
        rule.attribute.setKeywordList(type, keyword_choosed);

        if (type == 2) {
            rule.attribute.setSelectedHeaderType((String[])((DynaActionForm)form).get("selectedHeaderType"));
            rule.attribute.setOtherHeader((String)((DynaActionForm)form).get("otherHeader"));
        }

        // When an existing rule is being edited, the same change goes to tempRulePlus, whose
        // version is raised by one (5 becomes 6) before it is serialized and stored through
        // RuleDAO.
        if(UIStates.getInstance(request).getRuleUIState()==UIStates.STATE_EDIT){
            Rule rulePlus = (Rule)getSessionObject(request,"tempRulePlus");
            rulePlus.attribute.setKeywordList(type, keyword_choosed);
            if (type == 2) {
                rulePlus.attribute.setSelectedHeaderType((String[])((DynaActionForm)form).get("selectedHeaderType"));
                rulePlus.attribute.setOtherHeader((String)((DynaActionForm)form).get("otherHeader"));
            }
            rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
            // If serialize or store fails, the version bump on rulePlus is taken back and the
            // method returns "failure" without copying the value back to tempRule.
            if(rulePlus.serializeValue()!=true){
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }

            if(RuleDAO.updateRule(rulePlus, this.getCurrentAdmin(request).getName())!=1){
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }

            // Only after the store succeeds does the code log the event, notify the policy update,
            // and copy the stored value back into tempRule, so both session rules carry the same
            // value.
            logUiEvt(uiEvtRB.getMessage(request.getLocale(),"ui.log.policy.editRule", this.getCurrentAdmin(request).getName(), rulePlus.getRuleName()));
            Utility.NotifyUpdatePolicyNow();
            rule.setValue(rulePlus.getValue());
        }

        return mapping.findForward("success");
    }
    
    /**
     * The sort direction flag kept on the action instance. sortrule flips it between 0 and 1 on
     * each call; it starts at 1, so the first call gives 0.
     */
    int keywordsort= 1;
    public ActionForward sortrule(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    {
    	keywordsort++;
    	keywordsort  = keywordsort %2;
        
        // "rules" selects sort key 0 and "condition" selects key 1; any other value also uses 0.
        String sortTypeStr = request.getParameter("type");
        int sortType = 0;
        
        ArrayList keyword_list =(ArrayList) getSessionObject(request,"ruleKeywordList");
        // If the session holds no keyword list, the handler returns failure before sorting.
        if(keyword_list == null) return mapping.findForward("failure");
        if(sortTypeStr.equalsIgnoreCase("rules"))
            sortType = 0;
        else if (sortTypeStr.equalsIgnoreCase("condition"))
            sortType = 1;
        ArrayList list = new ArrayList();
        
        // selection sort; direction alternates on each call
        while(keyword_list.size()>0){
            // A selection sort: each pass finds the smallest remaining keyword (flag 0,
            // littleThan) or the greatest (flag 1, greatThan), removes it and appends it to the
            // new list. Three keywords take three passes.
            Keyword target = (Keyword)keyword_list.get(0);      
            
            for(int i=1;i<keyword_list.size();i++){
                Keyword current = (Keyword)keyword_list.get(i);
               
                boolean finded = false;
                if(keywordsort %2==0)
                    finded = current.littleThan(target,sortType);
                else
                    finded = current.greatThan(target,sortType);
                if(finded) target = current;
            }
            keyword_list.remove(target);
            list.add(target);
        }
        keyword_list = list;
        // The flag is stored in the session as keywordsort for the page; init and listContent
        // remove it to reset the order.
        setSessionObject(request,"keywordsort",keywordsort);
        // The sorted list replaces the old one in the session, and the old list object is left
        // empty by the loop.
        setSessionObject(request, "ruleKeywordList", keyword_list);
        return mapping.findForward("success");
    }

}
