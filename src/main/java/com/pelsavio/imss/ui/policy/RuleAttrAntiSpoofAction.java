/*
 * Drives the Struts pages that edit a rule's anti-spoofing list of trusted internal IP addresses
 * and subnets. The mapping parameter picks the step. Every step except export works on a session
 * AntiSpoofSettings stored under "antiSpoof", which init fills from the session rule "tempRule".
 * Single addresses, subnets and uploaded files are added to that working list, and selected
 * entries can be removed. save copies the list back into the rule and, when an existing rule is
 * being edited, also writes it to the database through "tempRulePlus"; cancel discards the working
 * list, and export writes the rule's stored list as a text file.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * The working list is capped at 500 entries, both when adding by hand and when importing a file.
 */
public class RuleAttrAntiSpoofAction extends PolicyBaseAction {
    @Override
    public ActionForward executeAction(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter executeAction() in RuleAttrAntiSpoofAction.");

        ActionForward forward;
        // The mapping's parameter names the step and is compared without regard to case; an
        // unknown value just forwards to "success" without touching the session.
        String type = mapping.getParameter();

        debugLog.debug("Get parameter " + type);

        if (type.equalsIgnoreCase("init"))
            forward = init(mapping, form, request, response);
        else if (type.equalsIgnoreCase("initAfterImport"))
            forward = initAfterImport(mapping, form, request, response);    
        else if (type.equalsIgnoreCase("addIPAddr"))
            forward = addIPAddr(mapping, form, request, response);
        else if (type.equalsIgnoreCase("removeIPAddr"))
            forward = removeIPAddr(mapping, form, request, response); 
        else if (type.equalsIgnoreCase("save"))
            forward = save(mapping, form, request, response);
        else if (type.equalsIgnoreCase("cancel"))
            forward = cancel(mapping, form, request, response);
        else if (type.equalsIgnoreCase("saveImportedIPAddrList"))
            forward = saveImportedIPAddrList(mapping, form, request, response);
        else if (type.equalsIgnoreCase("exportIPAddrList"))
            forward = exportIPAddrList(mapping, form, request, response);
        else
            forward = mapping.findForward("success");

        return forward;
    }
    public ActionForward init(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter init() in RuleAttrAntiSpoofAction.");

        // tempRule is expected to be in the session already; its stored list is loaded into the
        // working settings on each init.
        Rule TempRule = (Rule)getSessionObject(request, "tempRule");

        AntiSpoofSettings antiSpoofSettings = (AntiSpoofSettings)getSessionObject(request, "antiSpoof");
        if (antiSpoofSettings == null)
        {
            antiSpoofSettings = new AntiSpoofSettings();
            setSessionObject(request,"antiSpoof",antiSpoofSettings);
        }
        antiSpoofSettings.setTrustedIntIPList(TempRule.attribute.getAntiSpoofTrustedIntIPList());
         ((DynaActionForm)form).set("addType","singleAddr");
        return mapping.findForward("success");
    }
    
    public ActionForward initAfterImport(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter initAfterImport() in RuleAttrAntiSpoofAction.");
        // Only forwards to the page, since the import step has already changed the session
        // settings.
        return mapping.findForward("success");
    }

    public ActionForward addIPAddr(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter addIPAddr() in RuleAttrAntiSpoofAction.");
        AntiSpoofSettings antiSpoofSettings = 
            (AntiSpoofSettings)getSessionObject(request, "antiSpoof");
        if (antiSpoofSettings == null)
        {
            antiSpoofSettings = new AntiSpoofSettings();
            setSessionObject(request,"antiSpoof",antiSpoofSettings);
        }
        // At 500 entries the new address is dropped with only a debug log, no error message is
        // set, and the form fields keep their text.
        if (antiSpoofSettings.getTrustedIntIPList().size() >= 500)
        {
            debugLog.debug("Antispoof IP list has reached its size limitation. Ignore this IP");
            return mapping.findForward("success");
        }
        
        String addrType = (String)((DynaActionForm)form).get("addType");
        String addr = "";
        // addType chooses which form fields hold the new entry; any other value adds nothing.
        if (addrType.equalsIgnoreCase("singleAddr"))
        {
            addr = (String)((DynaActionForm)form).get("singleAddr");
            addr = addr.trim();      
            if (!Utility.isIPAddrValid(addr) || addr.equalsIgnoreCase("127.0.0.1"))
            {
                debugLog.debug("User input invalid IP: " + addr);
            }
            else
            {
                ((DynaActionForm)form).set("singleAddr","");
                antiSpoofSettings.addIP(addr);
            }
        }
        else if (addrType.equalsIgnoreCase("groupAddr"))
        {
            String mask = (String)((DynaActionForm)form).get("subnetMask");
            mask = mask.trim();
            // The mask is checked before the address, and a bad mask is the only rejection in this
            // method that sets an errorMsg for the page.
            if (!Utility.isSubnetMaskValid(mask))
            {
                debugLog.error("User input invalid subnet mask: " + mask);
                request.setAttribute("errorMsg", 
                        errorsRB.getMessage(request.getLocale(), 
                                "errors.sys.mta.invalidNetmask"));
                return mapping.findForward("success");
            }
            
            addr = (String)((DynaActionForm)form).get("subnetAddr");
            addr = addr.trim();      
            if (!Utility.isIPAddrValid(addr) || addr.equalsIgnoreCase("127.0.0.1"))
            {
                debugLog.error("User input invalid IP: " + addr);
            }
            else
            {
                addr = addr + ":" + mask;
                ((DynaActionForm)form).set("subnetAddr","");
                ((DynaActionForm)form).set("subnetMask","");  
                antiSpoofSettings.addIP(addr);
            }                       
        }  
        return mapping.findForward("success");
    }
    public ActionForward removeIPAddr(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter removeIPAddr() in RuleAttrAntiSpoofAction.");
        AntiSpoofSettings antiSpoofSettings = 
            (AntiSpoofSettings)getSessionObject(request, "antiSpoof");
        if (antiSpoofSettings == null)
        {
            antiSpoofSettings = new AntiSpoofSettings();
            setSessionObject(request,"antiSpoof",antiSpoofSettings);
        }               
        // Values come from the options selected in the list box; each is passed to removeIP on the
        // working list.
        String[] selected = (String[])((DynaActionForm)form).get("trustedIntIPList");  
        for (int i=0; i<selected.length; i++)
        {
            antiSpoofSettings.removeIP(selected[i]);
        }
        return mapping.findForward("success");
    }
    public ActionForward save(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter save() in RuleAttrAntiSpoofAction.");
        Rule TempRule = (Rule)getSessionObject(request, "tempRule");
        AntiSpoofSettings antiSpoofSettings = (AntiSpoofSettings)getSessionObject(request, "antiSpoof");
        if (antiSpoofSettings == null)
        {
            antiSpoofSettings = new AntiSpoofSettings();
            setSessionObject(request,"antiSpoof",antiSpoofSettings);
        }       

        // The session rule gets the working list before the empty check, so it holds the list even
        // when "failure" is returned for an empty one.
        TempRule.attribute.setAntiSpoofTrustedIPList(antiSpoofSettings.getTrustedIntIPList());

        if (antiSpoofSettings.getTrustedIntIPList().size() == 0)
        {
            debugLog.debug("Fail to save antispoof trusted IP address list because the IP address list can not be empty");
            request.setAttribute("errorMsg",
                    errorsRB.getMessage(request.getLocale(), "errors.ruleCri.AntiSpoof.noIP"));
            return mapping.findForward("failure");
        }
        
        // Outside edit state only the session rule changes; nothing is written to the database in
        // this method.
        if (UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT)
        {
            // user is editing an existing rule
            Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
            if (rulePlus == null)
            {
                rulePlus = new Rule(getLocale(request));
                setSessionObject(request, "tempRulePlus", rulePlus);
            }

            rulePlus.attribute.setAntiSpoofTrustedIPList(antiSpoofSettings.getTrustedIntIPList());

            // The version goes up by one per attempt, e.g. 4 to 5, and the failure paths below do
            // not step it back.
            rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);

            // If serializing fails or the update touches anything other than one row, save logs
            // the error and forwards to "failure". Policy is not notified, and the temp rule is
            // not refreshed.
            if (!rulePlus.serializeValue())
            {
                debugLog.error("Fail to serialize rule while saving antispoof trusted IP address list");
                return mapping.findForward("failure");
            }

            if (RuleDAO.updateRule(rulePlus, getCurrentAdmin(request).getName()) != 1)
            {
                debugLog.error("Fail to update rule while saving antispoof trusted IP address list");
                return mapping.findForward("failure");
            }
            
          logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
                  "ui.log.policy.editRule", 
                  getCurrentAdmin(request).getName(),
                  rulePlus.getRuleName()));

           Utility.NotifyUpdatePolicyNow();
          
            // Copies the stored value back into tempRule so the session rule matches what was
            // written.
            TempRule.setValue(rulePlus.getValue());
            
        }

        return mapping.findForward("success");
    }
    public ActionForward cancel(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {

        debugLog.debug("Enter cancel() in RuleAttrAntiSpoofAction.");
        AntiSpoofSettings antiSpoofSettings = (AntiSpoofSettings)getSessionObject(request, "antiSpoof");
        if ( null != antiSpoofSettings ) {
            // Dropping the working list means the next init builds a fresh one from the rule.
            removeSessionObject(request, "antiSpoof");
        }
        return mapping.findForward("success");
    }
    
    private boolean validateNetwork(String val) {
        
        int index = val.indexOf(":");
        
        if ( index == -1 ) {
            return Utility.isIPAddrValid(val);
        } else {
            String[] addr = val.split(":", -1);
            boolean ret1 = Utility.isIPAddrValid(addr[0].trim());
            boolean ret2 = Utility.isSubnetMaskValid(addr[1].trim());
            return ret1 && ret2;
        }
    }
    
    public ActionForward saveImportedIPAddrList(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter saveImportedIPAddrList() in RuleAttrAntiSpoofAction.");
        AntiSpoofSettings antiSpoofSettings = (AntiSpoofSettings)getSessionObject(request, "antiSpoof");
        if ( null == antiSpoofSettings ) {
            antiSpoofSettings = new AntiSpoofSettings();
            setSessionObject(request, "antiSpoof", antiSpoofSettings);
        }
        
        String MergeOption = (String)((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        // Any MergeOption other than "merge", including a missing one, means the file replaces the
        // list.
        if ( (null != MergeOption) && MergeOption.equalsIgnoreCase("merge")  ) {
            Merge = true;
        }
        //One item corresponds to one IP
        int IPAddrRemained = 500;
        if ( true == Merge ) {
            // In merge mode only the room left under 500 can be filled, e.g. 480 existing entries
            // leave 20; a list already over 500 leaves 0, so no line is read.
            IPAddrRemained = 500 - antiSpoofSettings.getTrustedIntIPList().size();
            if ( 0 > IPAddrRemained ) {
                IPAddrRemained = 0;
            }
        }
        
        //List to hold the data uploaded from input file
        ArrayList<String> importData = new ArrayList<String>();
        
        //Parse the input file, which is uploaded from client
        FormFile file = (FormFile)((DynaActionForm)form).get("ImportFile");
        // An upload with a blank name or zero bytes fails before any reading.
        if ( null == file || file.getFileName().trim().length() == 0 || file.getFileSize() == 0 ) {
            //There's no this file, return an error message
            request.setAttribute("errorMsg",errorsRB.getMessage(request.getLocale(),
                   "errors.sys.mta.invalidUploadFile"));
            return mapping.findForward("failure");    
        }
        
        boolean formatError = false;
        if ( null != file ) {
            InputStream stream = file.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            
            try {
                String line;
                // Reading stops once the quota is used up, so lines past that point are neither
                // checked nor reported.
                while ( 0 < IPAddrRemained && null != (line = br.readLine()) ) {
                    line = line.trim();
                    if ( line.equals("") ) {
                        //Found an empty line, ignore and continue
                        continue; 
                    }

                    //Validate network
                    if ( !validateNetwork(line) )  {
                        //Invalid format
                        formatError = true;
                        // A bad line sets the flag but reading goes on, so the valid lines around
                        // it are still taken.
                        continue;
                    } 
                    
                    // Duplicates, whether already in the list or earlier in the file, use no
                    // quota; merge adds straight into the session list, while replace collects
                    // into importData first.
                    if ( Merge ) {
                        if ( !antiSpoofSettings.getTrustedIntIPList().contains(line) ) {
                            antiSpoofSettings.addIP(line);
                            IPAddrRemained--;
                        }
                    } else {
                        if ( !importData.contains(line) ) {
                            importData.add(line);  
                            IPAddrRemained--;
                        }
                    }
                    
                    if ( 0 == IPAddrRemained ) break;
                }
            } catch (Exception e) {
                // A read error ends the loop with only a debug log; entries read before it are
                // still applied below.
                debugLog.debug("Error reading Uploaded AntiSpoof IP List file");
            }
        }
        
        if ( formatError ) {
            request.setAttribute("errorMsg",errorsRB.getMessage(request.getLocale(),
            "errors.sys.mta.invalidUploadFormat"));
        }
        
        // Replace mode swaps in importData only if it holds at least one entry, so a file with no
        // valid lines leaves the list unchanged.
        if ( !Merge && importData.size() > 0 ) {
            antiSpoofSettings.setTrustedIntIPList(importData);
        }
        return mapping.findForward("success");
    }
    
    public ActionForward exportIPAddrList(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter exportIPAddrList() in RuleAttrAntiSpoofAction.");
        // Exports the list stored on tempRule rather than the working list, so additions not yet
        // saved do not appear in the file.
        Rule TempRule= (Rule)getSessionObject(request,"tempRule");
        Utility.exportListToFile(response,
                                 TempRule.attribute.getAntiSpoofTrustedIntIPList(),
                                 "antispoof_trusted_internal_ip_list.txt");
        return mapping.findForward("success");
    }
}
